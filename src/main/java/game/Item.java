/*
 * Loads every item definition from daoju.xml once into a shared cache keyed "d" plus the id, then
 * hands out fresh copies from that cache. getItem starts the lazy load itself, so callers never
 * need to call loadAll first. Each copy gets its own icon animation state and a count of 1.
 */
package game;

import java.util.Hashtable;

import app.j2me.game.Animation;

/**
 * 游戏物品
 */
public final class Item
{
	public int         id; // 物品ID
	public String      name; // 物品名
	public String      description; // 描述
	public int         count = 1; // 物品数量
	public int         price; // 价格
	public Animation   icon; // 物品图标
	public Animation   iconBackground; // 物品背景图
	
	/** 所有物品，缓存 */
	public static Hashtable itemCache;
	
	/**
	 * 加载所有物品资源到缓存
	 */
	public static void loadAll()
	{
		if (itemCache == null)
		{
			itemCache = new Hashtable(); // 物品缓存
			
			try
			{
				XmlReader xml = new XmlReader("/daoju.xml");
				
				// Ids must run without gaps from 0, because the loop stops at the first missing
				// tag and hides every later item.
				for (int i = 0; xml.findTag("d"+i); i++)
				{
					Item item = new Item();
					
					item.id = i;
					item.name = xml.getAttribute("name");
					item.description = xml.getAttribute("shuoming");
					item.price = Integer.parseInt(xml.getAttribute("money"));
					
					itemCache.put("d"+i, item);
					
					// 加载icon
					item.icon = Animation.loadAnimation("ui_diaoluowupin.an");
					item.icon.playActionByName("d"+item.id, 0);
					
					// 加载iconBackground
					item.iconBackground = Animation.loadAnimation("sg.an");
					item.iconBackground.playActionByName("sg", 0);
				}
			}
			catch (Exception ex)
			{
				// A failure ends the loop, but items cached before it stay usable, and since
				// itemCache is already non-null the load is not tried again.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 根据指定ID获得对应项目
	 */
	public static Item getItem(int id)
	{
		loadAll();
		
		Item template = (Item)itemCache.get("d"+id);
		
		if (template == null)
		{
			System.out.println("daoju.xml没有找到"+id);
			return null;
		}
		
		Item item = new Item();
		
		item.id = id;
		item.name = template.name;
		item.description = template.description;
	
		// icon属性不共享
		item.icon = template.icon.copy();
		item.icon.playAction(template.icon.getAction(), 0);

		// 加载iconBackground
		item.iconBackground = Animation.loadAnimation("sg.an");
		item.iconBackground.playActionByName("sg", 0);
		
		item.price = template.price;
		item.count = 1;
		
		return item;
	}
}
