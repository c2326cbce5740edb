/*
 * Loads a map from a binary resource and holds what is drawn or tested on it: a background, up to
 * two parallax strips, three sprite layers, collision rectangles and script text for ScriptRunner.
 * readMap decodes the stream first and frees cached animations the new map does not name. It then
 * loads each animation and files it by layer. setView clamps the camera, and the draw methods
 * paint each layer with that offset. drawLayer1 counts pauseFrames down, and while it is above
 * zero no layer advances its animation. A static cache of loaded animation names outlives each
 * map, so the next map can keep animations they share.
 */
package app.j2me.game;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameMap{

	public int viewX;
	public int viewY;

	private int mapWidth;
	private int mapHeight;

	private Animation background;
	private Animation moveBack1;
	private Animation moveBack2;
	/**
	 * drawBackground treats each limit as the width of its parallax strip; it comes from the
	 * number after "moveback1_" or "moveback2_" in the element's info text.
	 */
	private int moveBack1Limit;
	private int moveBack2Limit;

	private Vector allSprites = new Vector();	//所有精灵元素
	private Vector infoStrings = new Vector();	//精灵的自定义信息
	private Vector layer2Sprites = new Vector();
	private Vector layer0Sprites = new Vector();
	private Vector layer1Sprites = new Vector();
	/**
	 * One row per rect with five values each: the first four go to Animation.intersectRect as a
	 * rectangle, and the fifth is what checkCollision returns and what delscript can overwrite.
	 * The array stays null when the map has no rects.
	 */
	private int[][] collisionRects;

	private int drawCount;

	/**
	 * Frames left in a pause; only drawLayer1 decrements it.
	 */
	private int pauseFrames;

	private String mapScript; //地图脚本

	private String resourcePath;



	/**
	 * Used as a set: keys are animation names and values a placeholder. Being static, it carries
	 * from one map to the next.
	 */
	private static Hashtable loadedCache = new Hashtable(); //已经调入的动画缓存



	public GameMap(String mapFile) {

		this.resourcePath = mapFile;

		System.out.println("load map:"+resourcePath);

		// The leading slash makes the path absolute from the jar root. A missing resource makes
		// readMap throw inside its own catch, which logs and leaves the map empty.
		readMap(new DataInputStream(resourcePath.getClass().getResourceAsStream("/"+resourcePath)));

	}

	public GameMap(String groupResource, String mapFile) {

		this.resourcePath = mapFile;

		System.out.println("load map:"+groupResource+":"+mapFile);

		// The map's bytes sit inside a packed group file; openEntry returns the stream already
		// positioned at the entry named mapFile.
		readMap(openEntry("/"+groupResource, mapFile));

	}

	public static void evictCache(String path){
		loadedCache.remove(path);
	}

	/**
	 * Reads in order: width, height, background name, element records, collision rects and script
	 * text, and only then loads animations. Any exception is printed, and the map stays as far as
	 * it got.
	 */
	private void readMap(DataInputStream inputStream){
		try{
			int elementCount;	//地图的精灵元素数目
			int collisionRectCount;
			Animation mapAnim;
			String info;
			int mapLayer;
			int[] rect;

			//读入地图的数据

			mapWidth = inputStream.readShort(); //地图宽度
			mapHeight = inputStream.readShort(); //地图高度

			String bg = inputStream.readUTF() + ".an"; //地图背景

			// Names this map needs are taken out of the cache before releaseCache runs, so
			// releaseCache does not free them.
			loadedCache.remove(bg);

			Vector anims = new Vector();

			//读入地图所有元素
			elementCount = inputStream.readShort();

			for(int i=0; i<elementCount; i++){
				String animFile = inputStream.readUTF() + ".an";
				String animX = String.valueOf(inputStream.readShort());
				String animY = String.valueOf(inputStream.readShort());
				String animLayer = String.valueOf(inputStream.readShort());

				String animAction = inputStream.readUTF();
				String animScript = inputStream.readUTF();

				// Loading waits until the stream is done and the old cache released, so records
				// are held as strings until then.
				anims.addElement(new String[]{animFile,animX,animY,animLayer,animAction,animScript});

				loadedCache.remove(animFile);
			}

			//调入地图碰撞区
			if((collisionRectCount=inputStream.readShort()) > 0){
				collisionRects = new int[collisionRectCount][];

				for(int i=0; i<collisionRectCount; i++){
					rect = new int[5];
					rect[0] = inputStream.readShort();
					rect[1] = inputStream.readShort();
					rect[2] = inputStream.readShort();
					rect[3] = inputStream.readShort();
					rect[4] = inputStream.readShort();
					collisionRects[i] = rect;
				}
			}

			//地图脚本
			mapScript = inputStream.readUTF();

			inputStream.close();

			// Frees every animation still cached from the previous map, which by now means only
			// those this map did not name.
			releaseCache();
			System.gc();

			Thread.sleep(100);

			//读入地图层
			background = Animation.loadAnimation(bg);
			loadedCache.put(bg, "1");

			for(int i=0; i<anims.size(); i++){
				String[] element = (String[]) anims.elementAt(i);

				mapAnim = Animation.loadAnimation(element[0]);
				// Registers the name again so the next map's load can decide whether to keep it.
				loadedCache.put(mapAnim.getName(), "1");

				mapAnim.posX = Integer.parseInt(element[1]); //精灵坐标X
				mapAnim.posY = Integer.parseInt(element[2]); //精灵坐标Y
				mapLayer = Integer.parseInt(element[3]); //所在层
				mapAnim.playActionByName(element[4],0); //默认动作

				info = element[5];
				// "moveback1_" is ten characters, so substring(10) is the strip width, e.g.
				// "moveback1_320" gives 320. A strip joins no layer list and starts at x 0.
				if(info.indexOf("moveback1_")==0){
					moveBack1 = mapAnim;
					moveBack1.posX = 0;
					moveBack1.posY = 0;

					moveBack1Limit = Integer.parseInt(info.substring(10));
					System.out.println("moveback1");
				}else if(info.indexOf("moveback2_")==0){
					moveBack2 = mapAnim;
					moveBack2.posX = 0;
					moveBack2.posY = 0;

					moveBack2Limit = Integer.parseInt(info.substring(10));
					System.out.println("moveback2");
				}else{
					if(mapLayer == 0){
						layer0Sprites.addElement(mapAnim);
					}else if(mapLayer == 1){
						layer1Sprites.addElement(mapAnim);
					}else{
						layer2Sprites.addElement(mapAnim);
					}

					allSprites.addElement(mapAnim);

					// "{name:door}" sets the resource path to "door", which findSprite and the
					// script commands match on; namePos + 6 skips past "{name:".
					int namePos = info.indexOf("{name:");
					if(namePos != -1){
						mapAnim.setResourcePath(info.substring(namePos + 6, info.indexOf("}",namePos)));
					}

					mapAnim.flipped = (info.indexOf("{mirror:1}") != -1);

					// The prefix lets getInfo(i, "anfile") return the file name. An entry is added
					// exactly when a sprite joins allSprites here, so right after loading, index i
					// names the same sprite in both lists.
					infoStrings.addElement("{anfile:"+mapAnim.getName()+"}" + info);
				}
			}

			anims.removeAllElements();

			//初始化地图可视范围
			setView(viewX,viewY);

		}catch(Exception e){
			try{
				inputStream.close();
			}catch(Exception ee){}

			e.printStackTrace();
		}

	}

	public final String getResourcePath(){
		return resourcePath;
	}

	/**
	 * An axis where the map is no larger than the screen is centred, giving a zero or negative
	 * offset, e.g. mapWidth 160 on a 176-wide screen gives viewX -8. Otherwise the offset is
	 * clamped to 0..size-screen, e.g. mapWidth 400, screen 176 and scrollX 300 give 224.
	 */
	public final void setView(int scrollX, int scrollY) {

		if (mapWidth <= Scene.screenWidth) {
			viewX = (mapWidth - Scene.screenWidth) / 2;
		} else {
			viewX = scrollX;
			if (viewX < 0) {
				viewX = 0;
			}

			if (viewX + Scene.screenWidth > mapWidth) {
				viewX = mapWidth - Scene.screenWidth;
			}
		}

		if (mapHeight <= Scene.screenHeight) {

			viewY = (mapHeight - Scene.screenHeight) / 2;
		} else {
			viewY = scrollY;
			if (viewY < 0) {
				viewY = 0;
			}

			if (viewY + Scene.screenHeight > mapHeight) {
				viewY = mapHeight - Scene.screenHeight;
			}
		}
	}

	public final void setPauseFrames(int frames){
		pauseFrames = frames;
	}

	public final int getPauseFrames(){
		return pauseFrames;
	}

	public final void scrollBy(int xoff, int yoff) {
		setView(viewX + xoff, viewY + yoff);
	}

	public final int getViewX() {
		return viewX;
	}

	public final int getViewY() {
		return viewY;
	}

	public final int getMapWidth() {
		return mapWidth;
	}

	public final int getMapHeight() {
		return mapHeight;
	}

	/**
	 * Bubble sort by ascending posY: each pass carries the smallest remaining value down to index
	 * i, and a pass with no swap stops the sort. drawLayer0 paints in list order, so sprites with
	 * larger posY are painted later, over the others.
	 */
	public final void sortLayer0() {
		int limit = layer0Sprites.size();
		for (int i = 0; i < limit; i ++) {

			boolean done = false;

			for (int j = limit - 2; j >= i; j -= 1) {
				final Animation sprite0 = (Animation) layer0Sprites.elementAt(j);
				final Animation sprite1 = (Animation) layer0Sprites.elementAt(j + 1);

				final int y0 = sprite0.posY;
				final int y1 = sprite1.posY;

				// 如果两个sprite的y坐标相等，则保持原有次序
				if (y1 < y0) {
					layer0Sprites.setElementAt(sprite0, j + 1);
					layer0Sprites.setElementAt(sprite1, j);

					done = true;
				}
			}

			if (!done) {
				break;
			}
		}
	}

	/**
	 * New sprites go to layer 0 only and get no info entry, so getInfo has nothing for them.
	 */
	public final void addSprite(Animation sprite) {
		layer0Sprites.addElement(sprite);
		allSprites.addElement(sprite);
	}

	/**
	 * removeElement drops only the first occurrence from each list.
	 */
	public final void removeSprite(Animation sprite) {
		layer2Sprites.removeElement(sprite);
		layer0Sprites.removeElement(sprite);
		layer1Sprites.removeElement(sprite);

		allSprites.removeElement(sprite);
	}

	/**
	 * Frees every animation named in the cache and empties it; readMap calls this after reading
	 * the stream and before loading animations.
	 */
	public static void releaseCache(){
		if(loadedCache.size()>0){
			Enumeration keys = loadedCache.keys();
			while(keys.hasMoreElements()){
				Animation.freeAnimationByName((String)keys.nextElement());
			}
			loadedCache.clear();
		}
	}

	/**
	 * The background and parallax strips are freed here. Layer sprites are only dropped from the
	 * lists and stay in loadedCache until releaseCache.
	 */
	public final void clearSprites() {
		allSprites.removeAllElements();
		layer2Sprites.removeAllElements();
		layer0Sprites.removeAllElements();
		layer1Sprites.removeAllElements();
		infoStrings.removeAllElements();

		Animation.freeAnimation(background);
		background = null;

		Animation.freeAnimation(moveBack1);
		moveBack1 = null;

		Animation.freeAnimation(moveBack2);
		moveBack2 = null;
	}

	public final Animation getSpriteAt(int spriteID){
		if(spriteID>=0 && spriteID<allSprites.size()){
			return (Animation)allSprites.elementAt(spriteID);
		}else{
			return null;
		}
	}

	/**
	 * Matches on the resource path set from {name:...} and returns the first hit in allSprites
	 * order; spriteName must not be null.
	 */
	public final Animation findSprite(String spriteName){
		Animation sprite;
		for(int i=0; i<allSprites.size(); i++){
			sprite = (Animation)allSprites.elementAt(i);
			if(spriteName.equals(sprite.getResourcePath())){
				return sprite;
			}
		}

		return null;
	}

	public final int getInfoCount(){
		return infoStrings.size();
	}

	/**
	 * Finds "{dataName:" and returns the text up to the next "}". For "{anfile:a}{name:door}" with
	 * dataName "name", the value starts dataName.length()+2 = 6 characters after the brace, giving
	 * "door". Returns null for a bad index or a missing key.
	 */
	public final String getInfo(int dataID, String dataName){
		if(dataID >= 0 && dataID < infoStrings.size()){
			String data = (String)infoStrings.elementAt(dataID);
			int dataBegin = data.indexOf("{"+dataName+":");
			if(dataBegin!=-1){
				int dataEnd = data.indexOf("}",dataBegin);
				return data.substring(dataBegin + dataName.length()+2,dataEnd);
			}
		}

		return null;
	}

	public final Vector getLayer0Sprites(){
		return layer0Sprites;
	}

	public final int[][] getCollisionRects(){
		return collisionRects;
	}

	public final String getMapScript(){
		return mapScript;
	}

	/**
	 * Offsets each sprite box whose fifth value is 0 by posX and by posY+offsetY, scanning boxes
	 * and then rects. It returns the fifth value of the first collision rect that box meets. It
	 * returns -1 when nothing meets or there are no rects or boxes, and also when the rect met has
	 * had its value set to -1 by delscript.
	 */
	public final int checkCollision(Animation animation, int attackDir, int[] bound){ // 动画碰撞区域

		if (collisionRects == null){
			return -1;
		}

		final int[][] spriteRects = animation.getBoxes();

		if (spriteRects == null) {
			return -1;
		}

		for (int i = 0; i < spriteRects.length; i++){
			if (spriteRects[i] == null) {
				continue;
			}

			if (spriteRects[i][4] == 0){
				for (int j = 0; j < collisionRects.length; j++){
					if (Animation.intersectRect(spriteRects[i][0] + animation.posX,
										   spriteRects[i][1] + animation.posY + animation.offsetY,
										   spriteRects[i][2],
										   spriteRects[i][3],
										   collisionRects[j][0],
										   collisionRects[j][1],
										   collisionRects[j][2],
										   collisionRects[j][3],
										   null)) {
						return collisionRects[j][4];
					}
				}
			}
		}

		return -1;
	}

	public final int drawBackground(Graphics g) {
		int count = 0;

		if (background != null) {
			count += background.draw(g, viewX, viewY);
		}


		// A strip narrower than screen+10, or any strip on a map no wider than the screen, stays
		// at x 0. Otherwise it slides left in proportion to viewX: width 300, screen 176, map 500
		// and viewX 162 give -(124*162/324) = -62. At full scroll its right edge meets the
		// screen's.
		if(moveBack1 != null){
			if(moveBack1Limit <= Scene.screenWidth + 10 || mapWidth <= Scene.screenWidth){
				// The horizontal offset is 0, so only posX moves the strip sideways, while viewY
				// still scrolls it vertically.
				count += moveBack1.draw(g, 0, viewY);
			}else{
				moveBack1.posX = (moveBack1Limit - Scene.screenWidth) * viewX / (mapWidth - Scene.screenWidth);
				moveBack1.posX = -moveBack1.posX;

				count += moveBack1.draw(g, 0, viewY);
			}
		}

		if(moveBack2 != null){
			if(moveBack2Limit <= Scene.screenWidth + 10 || mapWidth <= Scene.screenWidth){
				count += moveBack2.draw(g, 0, viewY);
			}else{
				moveBack2.posX = (moveBack2Limit - Scene.screenWidth) * viewX / (mapWidth - Scene.screenWidth);
				moveBack2.posX = -moveBack2.posX;

				count += moveBack2.draw(g, 0, viewY);
			}
		}

		// While paused, sprites are drawn but not advanced, so their animation freezes.
		if(pauseFrames > 0){
			for (int i = 0; i < layer2Sprites.size(); i++) {

				final Animation sprite = (Animation)layer2Sprites.elementAt(i);

				count += sprite.draw(g, viewX, viewY);

			}
		}else{
			for (int i = 0; i < layer2Sprites.size(); i++) {

				final Animation sprite = (Animation)layer2Sprites.elementAt(i);

				count += sprite.draw(g, viewX, viewY);

				//!!!前进一帧
				sprite.advance();

			}
			drawCount = 0;
		}

		return count;
	}

	public final int drawLayer0(Graphics g) {
		int count = 0;

		if(pauseFrames > 0){
			for(int i = 0; i < layer0Sprites.size(); i++) {

				final Animation sprite = (Animation)layer0Sprites.elementAt(i);

				count += sprite.draw(g, viewX, viewY);

			}
		}else{
			for (int i = 0; i < layer0Sprites.size(); i++) {

				final Animation sprite = (Animation)layer0Sprites.elementAt(i);

				count += sprite.draw(g, viewX, viewY);

				//!!!前进一帧
				sprite.advance();

			}
			drawCount = 0;
		}

		return count;
	}

	public final int drawLayer1(Graphics g) {
		int count = 0;

		if(pauseFrames > 0){
			// This is the only countdown of pauseFrames; the other draw methods only read it, so a
			// pause lasts as many drawLayer1 calls as its value.
			pauseFrames--;
			for (int i = 0; i < layer1Sprites.size(); i++) {

				final Animation sprite = (Animation)layer1Sprites.elementAt(i);

				count += sprite.draw(g, viewX, viewY);

			}
		}else{
			for (int i = 0; i < layer1Sprites.size(); i++) {

				final Animation sprite = (Animation)layer1Sprites.elementAt(i);

				count += sprite.draw(g, viewX, viewY);

				//!!!前进一帧
				sprite.advance();

			}
			drawCount = 0;
		}

		return count;
	}

	//------------------------------------------

	private static DataInputStream openEntry(String file, String key){
		String entryKey = "";
		int entryOffset = 0;

		try{
			DataInputStream input = new DataInputStream(file.getClass().getResourceAsStream(file));

			// The group file starts with a one-byte entry count and a table of rows (UTF key, int
			// offset, int). The matching row's offset is measured from the end of the table. A
			// missing key leaves offset 0, the first byte after the table, and if a key repeats,
			// its last row wins.
			byte entryCount = input.readByte();

			for(int i=0; i<entryCount; i++){
				entryKey = input.readUTF();
				if(key.equals(entryKey)){
					entryOffset = input.readInt();
					// The second int is read only to step past it.
					input.readInt();
				}else{
					input.readInt();
					input.readInt();
				}
			}

			// The stream stays open at the entry for the caller to read and close.
			input.skipBytes(entryOffset);

			return input;
		}catch(Exception e){
			e.printStackTrace();

			// A null stream makes readMap throw and log, leaving the map empty.
			return null;
		}
	}
}
