/*
 * Singleton shop scene. The shared panel animations and the item id lists for each shop are loaded
 * once. open fills the item list for one shop. paint draws a dimmed backdrop, the panels, the
 * hero's gold, a three-row scrolling list and a description that scrolls on its own. Up and down
 * move the selection with wrap-around. Buying opens the quantity dialog with this scene as its
 * parent, and onDialogAnswer then charges the gold and adds the items.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;

/**
 * 商店界面。 
 */
public final class ShopScreen extends Scene
{
	private static ShopScreen instance = null; // 单件访问的唯一对象
	
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	public static Animation[] panels; // 各个需要绘制的图片
	public static Animation highlight; // 选中的物品背后的阴影
	public static Animation scrollArrows; // 上下箭头
	
	private int selectedIndex; // 选中的物品索引
	private int scrollOffset; // 列表滚动到的位置
	private int visibleRows = 3; // 可显示的物品数量
	
	/** 介绍面板的位置  */
	private int[] textArea = new int[] {78, 142, 168, 54};
	
	private Vector textLines; // 介绍面板的每一行文字
	private int textScroll; // 介绍面板的滚动的“y”值
	
	private Vector items = new Vector(); // 商品列表
	
	/** 所有商店的数据 */
	private static Hashtable shopData;
	
	/**
	 * 初始化单例对象
	 */
	public static ShopScreen getInstance()
	{
		// 单例测试。如果为空，则new 
		if(instance == null)
			instance = new ShopScreen();
		
		return instance;
	}
	
	/**
	 * 初始化，调用加载资源。 
	 */
	private ShopScreen()
	{
		loadResources();
	}
	
	/**
	 * 载入资源文件
	 * ui_jiemian.an：界面动画
	 * shop.xml：各商店出售的物品编号，如 daoju="1,3,4"
	 */
	public static void loadResources()
	{
		if (panels == null)
		{
			panels = new Animation[2];
			panels[0] = Animation.loadAnimation("ui_jiemian.an");
			panels[0].playActionByName("cdwk", 0);
			panels[1] = Animation.loadAnimation("ui_jiemian.an");
			panels[1].playActionByName("goumaijiemian", 0);
			// highlight and scrollArrows are copies of the first panel, so each one can play its
			// own action.
			highlight = panels[0].copy();
			highlight.playActionByName("csgm_k", 0);
			scrollArrows = panels[0].copy();
			scrollArrows.playActionByName("sxjt", 0);
		}
		
		if (shopData == null)
		{
			shopData = new Hashtable(); // 保存各商店出售的物品编号
			
			try
			{
				XmlReader xml = new XmlReader("/shop.xml");
				// Shop keys run shop0, shop1 and so on, and the first missing tag ends the list.
				// Each value holds the comma-split id strings from that shop's daoju attribute.
				for (int i = 0; xml.findTag("shop"+i); i++)
				{
					String[] ids = Animation.split(xml.getAttribute("daoju"), ',');
					shopData.put("shop"+i, ids);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 打开商店。载入商品。
	 */
	public final void open(Scene parent, String id)
	{
		// 选中索引为第一个
		selectedIndex = 0;
		scrollOffset = 0;
		
		items.removeAllElements(); // 商品列表
		
		// id must be one of those keys, such as "shop0".
		String[] ids = (String[])shopData.get(id); // 商店中的物品编号
		
		for (int i = 0; i < ids.length; i++)
		{
			int itemNum = Integer.parseInt(ids[i]);
			
			Item item = Item.getItem(itemNum);
			items.addElement(item);
		}
		
		updateText(); // 更新文字面板
		
		enter(parent);
	}
	
	/**
	 * 绘制商店界面。 
	 */
	public final void paint(Graphics g)
	{
		parent.paint(g);
		
		g.setFont(font);
		
		/** 绘制背景 */
		g.setClip(0, 0, screenWidth, screenHeight);
		
		// The extra column and row cover the screen when its size is not a multiple of the tile
		// size.
		int cols = screenWidth / GameUtil.dimImage.getWidth() + 1; // 列数
		int rows = screenHeight / GameUtil.dimImage.getHeight() + 1; // 行数
		
		for (int y = 0, row = 0; row < rows; row++)
		{
			for (int col = 0; col < cols; col++)
				g.drawImage(GameUtil.dimImage, col * GameUtil.dimImage.getWidth(), y, Graphics.TOP|Graphics.LEFT);
			
			y += GameUtil.dimImage.getHeight();
		}
		
		/** 绘制商店各个部分 */
		for (int i = 0; i < panels.length; i++)
		{
			panels[i].draw(g, 0, 0);
			panels[i].advance();
		}
		
		scrollArrows.draw(g, 0, 0);
		scrollArrows.advance();
		
		MapScene.drawText(g, String.valueOf(MapScene.hero.gold), 150, 216); // 你拥有的钱
		
		/** 绘制商品列表 */
		g.setClip(0, 0, screenWidth, screenHeight);
		
		int y = 51;
		
		// Only the visible window is drawn, with rows 26 pixels apart starting at y 51. With 5
		// items and offset 2, rows 2 to 4 are shown.
		int endOffset = scrollOffset + visibleRows;
		
		if (endOffset > items.size())
			endOffset = items.size();
		
		// 只需绘制显示的部分
		for (int i = scrollOffset; i < endOffset; i++)
		{
			Item item = (Item)items.elementAt(i);
			
			if (i == selectedIndex) // 选中的物品
			{
				highlight.posX = 88;
				highlight.posY = y;
				
				highlight.draw(g, 0, 0);
				highlight.advance();
				
				g.setColor(0xff0000); // 红色
			}
			else
				g.setColor(0xffffff); // 白色
			
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawString(item.name, 94, y, Graphics.TOP|Graphics.LEFT);
			g.drawString(item.price + "金", 232, y, Graphics.TOP | Graphics.RIGHT); // 商品价格
			
			y += 26;
		}
		
		/** 绘制介绍面板 */
		if (textLines != null)
		{
			g.setClip(textArea[0], textArea[1], textArea[2], textArea[3]);
			
			g.setColor(0xf2f047);
			g.setFont(font);
			
			// If the text fits the 54-pixel panel it stays at y 143. Otherwise it wraps back to y
			// 196 once textScroll + totalHeight drops below 142.
			int totalHeight = textLines.size() * (font.getHeight() + 2); // 文字总高度
			
			// 文字比面板矮时，不需要滚动
			if (totalHeight < textArea[3])
				textScroll = textArea[1] + 1;
			else if (--textScroll < textArea[1] - totalHeight) // 每帧上移1像素，移出后从面板底部重新开始
				textScroll = textArea[1] + textArea[3];
			
			y = textScroll; // 顶部偏移量
			
			for (int i = 0; i < textLines.size(); i++)
			{
				char[] line = (char[]) textLines.elementAt(i); // 每一行字符串数组
				g.drawChars(line, 0, line.length, textArea[0] + 5, y, Graphics.TOP | Graphics.LEFT);
				y += font.getHeight() + 2;
			}
		}
	}
	
	/**
	 * 按键消息处理。 
	 */
	public final void onKeyPressed(int key)
	{
		// 右软键返回
		if (key == GameScreen.softKeyRight)
		{
			leave();
			return;
		}
		
		int action = canvas.getGameAction(key);
		
		if (action == Canvas.UP) // 上键
		{
			// Going up from the first item wraps to the last one, which becomes the bottom visible
			// row. With 5 items the selection becomes 4 and the offset 2.
			if (--selectedIndex < 0)
			{
				selectedIndex = items.size() - 1; // 最后一个索引
				scrollOffset = selectedIndex - visibleRows + 1; // 滚动到的位置
				
				if (scrollOffset < 0)
					scrollOffset = 0;
			}
			
			// 向上滚动
			if (selectedIndex < scrollOffset)
				scrollOffset = selectedIndex;
			
			updateText(); // 物品描述面板
		}
		else if (action == Canvas.DOWN) // 下键
		{
			// Going down past the end wraps to the top. Moving below the window shifts it by one:
			// selection 3 with offset 0 gives offset 1.
			if (++selectedIndex >= items.size())
			{
				selectedIndex = 0;
				scrollOffset = 0;
			}
			
			// 向下滚动
			if (selectedIndex >= scrollOffset + visibleRows)
			{
				scrollOffset = selectedIndex - visibleRows + 1;
				
				if (scrollOffset < 0)
					scrollOffset = 0;
			}
			
			updateText();
		}
		else if (action == Canvas.FIRE || key == GameScreen.softKeyLeft) // 购买物品按钮被按下
		{
			// The dialog starts at quantity 1 and calls back onDialogAnswer on this scene.
			if (items.size() <= 0)
				return;
			
			// 弹出对话框，确定购买的物品数量
			MessageDialog.getInstance().showWithQuantity(this,
														 "请设置购买数量:",
														 new String[] {"确定","取消"},
														 1);
		}
	}
	
	/**
	 * 购买数量对话框的结果处理 
	 */
	public final void onDialogAnswer(int key)
	{
		// Setting current to this closes the dialog. Any answer other than 0 just returns to the
		// shop.
		current = this;
		
		if (key == 0) // 确定购买
		{
			final Item item = (Item)items.elementAt(selectedIndex);

			int q = MessageDialog.getInstance().getQuantity();
			// A quantity of 0 buys nothing and shows no message.
			if (q <= 0)
				return;

			// The cost is the price times the quantity: 3 of a 50-gold item need 150 gold.
			if (MapScene.hero.gold < item.price * q)
			{
				MessageScreen.getInstance().show(this, "购买失败！你的资金不够！");
				return;
			}

			// 添加物品
			Item newItem = Item.getItem(item.id);
			newItem.count = q;
			MapScene.hero.addEquip(newItem);

			MapScene.hero.gold -= item.price * q;

			MessageScreen.getInstance().show(this, "购买"+item.name+"成功!");
		}
	}
	
	private void updateText()
	{
		if (items.size() <= 0)
			return;
		
		// 物品描述按面板宽度换行
		textLines = GameUtil.wrapText(((Item)items.elementAt(selectedIndex)).description, font, textArea[2]-15);
		// Each change of selection restarts the description 10 pixels below the panel top.
		textScroll = textArea[1] + 10;
	}
}
