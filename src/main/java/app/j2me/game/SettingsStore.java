package app.j2me.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

public final class SettingsStore {
   private String recordName;
   // keys carry a type prefix: "s_" string, "a_" string array, "i_" int array
   private Hashtable values = new Hashtable();

   public SettingsStore(String recordName) {
      this.recordName = recordName;
      this.load();
   }

   private void load() {
      RecordStore rs = null;
      ByteArrayInputStream bytesIn = null;
      DataInputStream dataIn = null;

      try {
         rs = RecordStore.openRecordStore(this.recordName, true);
         if (rs.getNumRecords() > 0) {
            byte[] data = rs.getRecord(1);
            if (data != null) {
               bytesIn = new ByteArrayInputStream(data);
               dataIn = new DataInputStream(bytesIn);
               int count = dataIn.readInt();

               for(int i = 0; i < count; ++i) {
                  String key = dataIn.readUTF();
                  char prefix = key.charAt(0);
                  String value;
                  int j;
                  int length;
                  if (prefix == 's') {
                     value = dataIn.readUTF();
                     this.values.put(key, value);
                  } else if (prefix == 'a') {
                     length = dataIn.readInt();
                     String[] values = new String[length];

                     for(j = 0; j < length; ++j) {
                        values[j] = dataIn.readUTF();
                     }

                     this.values.put(key, values);
                  } else if (prefix == 'i') {
                     length = dataIn.readInt();
                     int[] values = new int[length];

                     for(j = 0; j < length; ++j) {
                        values[j] = dataIn.readInt();
                     }

                     this.values.put(key, values);
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            if (dataIn != null) {
               dataIn.close();
            }

            if (bytesIn != null) {
               bytesIn.close();
            }

            if (rs != null) {
               rs.closeRecordStore();
            }
         } catch (Exception ignored) {
         }

      }

   }

   public final void putString(String key, String value) {
      key = "s_" + key;
      this.values.put(key, value);
   }

   public final void putStrings(String key, String[] value) {
      key = "a_" + key;
      this.values.put(key, value);
   }

   public final void putInts(String key, int[] value) {
      key = "i_" + key;
      this.values.put(key, value);
   }

   public final String getString(String key) {
      key = "s_" + key;
      return (String)this.values.get(key);
   }

   public final String[] getStrings(String key) {
      key = "a_" + key;
      return (String[])this.values.get(key);
   }

   public final int[] getInts(String key) {
      key = "i_" + key;
      return (int[])this.values.get(key);
   }

   public final void clear() {
      this.values.clear();
   }

   public final void flush() {
      this.save();
   }

   public final void save() {
      RecordStore rs = null;
      try {
         if (this.values.size() <= 0) {
            RecordStore.deleteRecordStore(this.recordName);
            return;
         }

         ByteArrayOutputStream buff = new ByteArrayOutputStream();
         DataOutputStream dout = new DataOutputStream(buff);
         dout.writeInt(this.values.size());
         Enumeration keys = this.values.keys();

         label87:
         while(true) {
            while(true) {
               if (!keys.hasMoreElements()) {
                  break label87;
               }

               String key = (String)keys.nextElement();
               dout.writeUTF(key);
               char prefix = key.charAt(0);
               String[] sa;
               int i;
               int[] ia;
               if (prefix == 's') {
                  dout.writeUTF((String)this.values.get(key));
               } else if (prefix == 'a') {
                  sa = (String[])this.values.get(key);
                  dout.writeInt(sa.length);

                  for(i = 0; i < sa.length; ++i) {
                     dout.writeUTF(sa[i]);
                  }
               } else if (prefix == 'i') {
                  ia = (int[])this.values.get(key);
                  dout.writeInt(ia.length);

                  for(i = 0; i < ia.length; ++i) {
                     dout.writeInt(ia[i]);
                  }
               }
            }
         }

         byte[] data = buff.toByteArray();
         dout.close();
         buff.close();
         rs = RecordStore.openRecordStore(this.recordName, true);
         if (rs.getNumRecords() > 0) {
            rs.setRecord(1, data, 0, data.length);
         } else {
            rs.addRecord(data, 0, data.length);
         }

         System.out.println("rms size:" + rs.getSize());
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            if (rs != null) {
               rs.closeRecordStore();
            }
         } catch (Exception ignored) {
         }
      }

   }
}
