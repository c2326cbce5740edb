/*
 * Singleton modal dialog drawn over its parent scene in three forms: a full-screen quit prompt, an
 * animation overlay with two soft-key boxes, or a tiled text box with bracketed options and an
 * optional quantity counter. The show methods lay out the box and enter the scene. paint grows the
 * box over several frames, and text-box keys are ignored until it is full size. Each choice
 * reaches the parent's onDialogAnswer as an option index, and the parent can then read
 * getQuantity.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;

public final class MessageDialog extends Scene
{	
	//单例
	private static MessageDialog instance = null;
	
	//静态变量
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static Image tile; //对话框背景
	
	//内容文字
	private Vector textLines;
	private int dialogWidth;
	private int dialogHeight;
	private int dialogX;
	private int dialogY;
	private int textX;
	
	//提示语，如[确定][取消]
	private String[] options;
	private int[] optionX;
	private int selectedOption;
	
	//物品个数输入
	private int quantity = -1;
	/**
	 * Side of the centred clip square that reveals the box. It grows by 40 on each paint. For
	 * example, a 238 by 100 box is fully shown on the sixth paint, at 240.
	 */
	private int growSize;
	
	//覆盖显示的动画
	private Animation overlay;
	
	//是否退出
	private boolean exiting = false;
	
	public static MessageDialog getInstance()
	{
		if(instance == null)
			instance = new MessageDialog();
		return instance;
	}
	
	//创建对话框背景图块
	private MessageDialog()
	{
		if(tile == null)
			tile = GameUtil.createTintedImage(20, font.getHeight()+6, 87734, 192);
	}
	
	//显示动画
	public final void showOverlay(Scene parent, Animation anyAnimation)
	{
		exiting = false;
		overlay = anyAnimation;
		super.enter(parent);
	}
	
	public final void showWithQuantity(Scene parent, String text, String[] options, 
									   int initialQuantity)
	{
		exiting = false;
		showText(parent, text, options);
		// Must follow showText, which resets quantity to -1 and the selection to 0. Setting -1
		// here puts focus on the counter instead of the options.
		quantity = initialQuantity;
		selectedOption = -1;
		growSize = 0;
		overlay = null;
	}
	
	//显示消息
	public final void showText(Scene parent, String text, String[] options)
	{
		exiting = false;
		
		//边框两边各一像素
		dialogWidth = screenWidth - 2;
		
		//文字换行
		textLines = GameUtil.wrapText(text, font, dialogWidth - 20);
		dialogX = 1;
		textX = 8;
		// The two extra tile rows hold the counter row and the option row.
		dialogHeight = tile.getHeight()*(textLines.size() + 2);
		
		this.options = options;
		// The brackets are written into the caller's own array.
		for(int i = 0; i < this.options.length; i++)
			this.options[i] = "[" + this.options[i] + "]";
		
		optionX = new int[this.options.length];
		// Two options sit at the left and right edges to match the soft keys, with the box at the
		// bottom. Otherwise the box is centred and the options are spaced evenly: three options on
		// a 240-wide screen get centres at 60, 120 and 180.
		if(this.options.length == 2)
		{
			dialogY = screenHeight - dialogHeight;
			optionX[0] = 2;
			optionX[1] = screenWidth - 2 - font.stringWidth(this.options[1]);
		}
		else
		{
			dialogY = (screenHeight - dialogHeight)/2;
			int individualWidth = screenWidth/(this.options.length + 1);
			for(int i = 0; i < optionX.length; i++)
			{
				optionX[i] = individualWidth + individualWidth*i 
						- font.stringWidth(this.options[i])/2;
			}
		}
		
		selectedOption = 0;
		quantity = -1;
		growSize = 0;
		overlay = null;

		// Text containing "退出" switches to the full-screen quit prompt. growSize is preset so keys
		// work at once.
		if(text.indexOf("退出") != -1)
		{
			exiting = true;
			growSize = 1000;
		}

		super.enter(parent);
	}

	//绘制对话框
	public final void paint(Graphics g)
	{
		//退出对话框
		if(exiting)
		{
			g.setFont(font);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
			g.drawString("确认退出", screenWidth/2, screenHeight/2, Graphics.HCENTER|Graphics.BOTTOM);
			g.drawString("是", 2, screenHeight, Graphics.LEFT|Graphics.BOTTOM);
			g.drawString("否", screenWidth - 2, screenHeight, Graphics.RIGHT|Graphics.BOTTOM);
			return;
		}

		//绘制底层场景
		parent.paint(g);

		//动画显示
		if(overlay != null)
		{
			GameUtil.tileImage(g, GameUtil.tintImage, 0, 130, screenWidth, 50);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0x19caff);
			g.drawLine(0, 132, screenWidth, 132);
			g.drawLine(0, 177, screenWidth, 177);
			
			GameUtil.tileImage(g, GameUtil.tintImage, 0, screenHeight-35, 35, 35);
			GameUtil.tileImage(g, GameUtil.tintImage, screenWidth-35, screenHeight-35, 35, 35);
			
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0x19caff);
			g.drawRect(2, screenHeight - 35 + 2, 30, 30);
			g.drawRect(screenWidth - 35 + 2, screenHeight - 35 + 2, 30, 30);
			
			overlay.draw(g, 0, 0);
			return;
		}
		
		//逐渐增长对话框
		if((growSize < dialogWidth) || (growSize < dialogHeight))
			growSize += 40;
		
		g.setFont(font);
		
		//普通对话框
		if(textLines != null)
		{
			//增长裁剪区域
			g.setClip(dialogX + (dialogWidth - growSize)/2, 
				   	  dialogY + (dialogHeight - growSize)/2,
					  growSize+1, growSize+1);
				
			//绘制地板
			//行数
			for(int y = 0; y < textLines.size() + 2; y++)
			{
				//列数
				for(int x = 0; x < (dialogWidth/tile.getWidth()) + 1; x++)
					g.drawImage(tile, dialogX + x*tile.getWidth(), dialogY + y*tile.getHeight(), Graphics.TOP|Graphics.LEFT);
			}
				
			//绘制文本
			g.setColor(0xffffff);
			// Text starts 3 pixels below the box top and moves down one tile row per line, which
			// leaves y on the row the counter uses.
			int y = dialogY + 3;
			for(int i = 0; i < textLines.size(); i++)
			{
				char[] characters = (char[])textLines.elementAt(i);
				g.drawChars(characters, 0, characters.length, textX, y, Graphics.TOP|Graphics.LEFT);
				y += tile.getHeight();
			}
	
			//绘制选择数量的文字
			if(quantity >= 0)
			{
				String quantityString = "- " + quantity + " +";
				// Red marks the counter as focused, which is selection -1.
				if(selectedOption == -1)
					g.setColor(0xff0000);
				else
					g.setColor(0xffffff);
				
				g.drawString(quantityString, (screenWidth - font.stringWidth(quantityString))/2, y, Graphics.TOP|Graphics.LEFT);
			}
			
			//绘制指定文字
			int optionY = dialogY + dialogHeight - font.getHeight();
			for(int i = 0; i < options.length; i++)
			{
				// With two options both stay lit, since each one is tied to its own soft key.
				if(selectedOption == i || options.length == 2)
					g.setColor(0xfff793);
				else
					g.setColor(0xa7a7a7);
				g.drawString(options[i], optionX[i], optionY, Graphics.TOP|Graphics.LEFT);
			}
			
			//绘制边框
			g.setColor(0x0091f8);
			g.drawRect(dialogX, dialogY, dialogWidth, dialogHeight-1);
		}
	}

	//返回物品数量
	public final int getQuantity()
	{
		return quantity;
	}
	
	//按键响应
	public final void onKeyPressed(int keyCode)
	{
		int gameAction;
		
		//动画显示时只响应软键
		if(overlay != null)
		{
			// The overlay form answers only to soft keys: 0 for the left key, 1 for the right.
			if(keyCode == GameScreen.softKeyLeft)
				parent.onDialogAnswer(0);
			else if(keyCode == GameScreen.softKeyRight)
				parent.onDialogAnswer(1);
			
			return;
		}
		
		if(!((growSize >= dialogWidth) && (growSize >= dialogHeight)))
			return;
		
		// In the two-option form the soft keys answer directly, and left or right changes the
		// counter. The counter stops at 0 and has no upper limit.
		if(options.length == 2)
		{
			if(keyCode == GameScreen.softKeyLeft)
				parent.onDialogAnswer(0);
			else if(keyCode == GameScreen.softKeyRight)
				parent.onDialogAnswer(1);
			else if(quantity >= 0)
			{
				gameAction = canvas.getGameAction(keyCode);
				if(gameAction == Canvas.LEFT)
				{
					if(--quantity < 0)
						quantity = 0;
				}
				else if(gameAction == Canvas.RIGHT)
					quantity++;
			}
			return;
		}
		
		gameAction = canvas.getGameAction(keyCode);
		
		//选择物品数量
		if(quantity >= 0 && selectedOption == -1)
		{
			// While the counter has focus, left or right changes it, and down or fire moves focus
			// to the first option.
			if(gameAction == Canvas.LEFT)
			{
				if(--quantity < 0)
					quantity = 0;
			}
			else if(gameAction == Canvas.RIGHT)
				quantity++;
			else if(gameAction == Canvas.DOWN || gameAction == Canvas.FIRE)
				selectedOption = 0;
				
			return;
		}
		
		// Up returns focus to the counter only when one is shown. Left and right move the
		// selection and stop at the ends. Fire reports the selected index.
		if(gameAction == Canvas.UP)
		{
			if(quantity >= 0)
				selectedOption = -1;
		}
		else if(gameAction == Canvas.LEFT)
		{
			if(--selectedOption < 0)
				selectedOption = 0;
		}
		else if(gameAction == Canvas.RIGHT)
		{
			if(++selectedOption >= options.length)
				selectedOption = options.length - 1;
		}
		else if(gameAction == Canvas.FIRE)
			parent.onDialogAnswer(selectedOption);
	}
}
