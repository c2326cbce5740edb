/*
 * Keeps typed settings in memory in a Hashtable and persists them as one record in a MIDP record
 * store named by the constructor. The constructor loads record 1 at once; puts and gets only touch
 * memory until save or flush writes every entry back. Each key is stored with a type prefix, and
 * both load and save dispatch on its first character to choose the value encoding.
 */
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

   /**
    * Record layout: an int entry count, then for each entry the prefixed key as UTF and its value,
    * which is a UTF string for s, an int length and that many UTF strings for a, or an int length
    * and that many ints for i. Example: putInts("score", {3, 7}) is read back as key "i_score",
    * length 2, then 3 and 7.
    */
   private void load() {
      RecordStore rs = null;
      ByteArrayInputStream bytesIn = null;
      DataInputStream dataIn = null;

      try {
         // Opening with create set to true means a first run makes an empty store, which leaves
         // values empty.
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
                  int j;
                  int length;
                  if (prefix == 's') {
                     this.values.put(key, dataIn.readUTF());
                  } else if (prefix == 'a') {
                     length = dataIn.readInt();
                     String[] strings = new String[length];

                     for(j = 0; j < length; ++j) {
                        strings[j] = dataIn.readUTF();
                     }

                     this.values.put(key, strings);
                  } else if (prefix == 'i') {
                     length = dataIn.readInt();
                     int[] ints = new int[length];

                     for(j = 0; j < length; ++j) {
                        ints[j] = dataIn.readInt();
                     }

                     this.values.put(key, ints);
                  }
               }
            }
         }
      } catch (Exception e) {
         // A read failure is printed and keeps the entries read before it.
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

   /**
    * The prefix keeps types apart: putString("x") and putInts("x") are stored under the different
    * keys "s_x" and "i_x".
    */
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

   /**
    * Returns null if no string was stored under key.
    */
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

   /**
    * Empties memory only; the next save then deletes the stored record store.
    */
   public final void clear() {
      this.values.clear();
   }

   public final void flush() {
      this.save();
   }

   /**
    * Empty settings delete the whole record store instead of writing a zero count; if none exists,
    * the exception is caught and printed.
    */
   public final void save() {
      RecordStore rs = null;
      try {
         if (this.values.size() <= 0) {
            RecordStore.deleteRecordStore(this.recordName);
            return;
         }

         ByteArrayOutputStream buff = new ByteArrayOutputStream();
         DataOutputStream dout = new DataOutputStream(buff);
         // The count comes from the table size, and each entry then adds its key and value in the
         // layout load reads.
         dout.writeInt(this.values.size());
         Enumeration keys = this.values.keys();

         while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            dout.writeUTF(key);
            char prefix = key.charAt(0);
            String[] strings;
            int i;
            int[] ints;
            if (prefix == 's') {
               dout.writeUTF((String)this.values.get(key));
            } else if (prefix == 'a') {
               strings = (String[])this.values.get(key);
               dout.writeInt(strings.length);

               for(i = 0; i < strings.length; ++i) {
                  dout.writeUTF(strings[i]);
               }
            } else if (prefix == 'i') {
               ints = (int[])this.values.get(key);
               dout.writeInt(ints.length);

               for(i = 0; i < ints.length; ++i) {
                  dout.writeInt(ints[i]);
               }
            }
         }

         byte[] data = buff.toByteArray();
         dout.close();
         buff.close();
         // Record 1 is overwritten when present, otherwise added; the first record added to a new
         // store gets id 1, which load reads.
         rs = RecordStore.openRecordStore(this.recordName, true);
         if (rs.getNumRecords() > 0) {
            rs.setRecord(1, data, 0, data.length);
         } else {
            rs.addRecord(data, 0, data.length);
         }

         System.out.println("rms size:" + rs.getSize());
      } catch (Exception e) {
         // Failures are printed and not rethrown, so callers such as stopGame carry on.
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
