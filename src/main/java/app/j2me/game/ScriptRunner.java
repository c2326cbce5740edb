/*
 * Runs the map's scripted sequences as a scene entered over the current one. loadScripts cuts the
 * map script into numbered blocks of lines, and startScript picks a block and enters this scene.
 * Each update call then does one of four things: counts down a wait, steps the camera, steps
 * queued sprite moves, or runs lines until one must wait for later calls. Commands touch the map's
 * sprites and collision rects and a static variable table shared by every run. Names it does not
 * handle go to the parent scene's onCommand, and the scene leaves when its block ends or a line
 * throws.
 */
package app.j2me.game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScriptRunner extends Scene {

	private static ScriptRunner instance;

	private GameMap map;
	
	private int scriptId;
	private int scriptIndex;
	private Hashtable scripts = new Hashtable();

	/**
	 * Name-to-string table shared by all scripts and maps; commands that need numbers parse its
	 * values as ints.
	 */
	public static Hashtable variables = new Hashtable();

	private String[] currentScript;
	private int waitFrames = 0;

	/**
	 * Set in loadScripts and receives unhandled commands; it is kept apart from the parent given
	 * to startScript.
	 */
	private Scene parent2;

	private boolean moving = false;
	/**
	 * Moves queued by moveAnim, all run together after startMove.
	 */
	private Vector moveTasks = new Vector();

	private int[] viewTarget; // 镜头移动目标：x, y, 速度

	public static ScriptRunner getInstance(){
		if(instance == null){
			instance = new ScriptRunner();
		}

		return instance;
	}

	private ScriptRunner(){
	}

	/**
	 * Blocks look like "script:3{ lines }": the id is the text between "script:" and "{", and the
	 * body runs to the first "}", so a body cannot hold "}". The body is trimmed and split on
	 * newlines, so "script:3{\nwait(5)\n}" stores ["wait(5)"] under "3". Old scripts are dropped
	 * even when the map has none, and on a parse error blocks stored so far are kept.
	 */
	public final void loadScripts(GameMap map, Scene parentScene){
		int index;
		int indexBegin, indexEnd;
		int indexTemp;
		String scriptId, mapScript;
		String[] lines;

		this.map = map;
		parent2 = parentScene;

		scripts.clear();
		currentScript = null;

		mapScript = map.getMapScript();
		if(mapScript == null || mapScript.length() < 0){
			return;
		}

		try{
			//调入脚本
			indexTemp = mapScript.indexOf("script:");
			while(indexTemp != -1){
				indexBegin = indexTemp;
				index = mapScript.indexOf("{",indexBegin + 7-1);
				scriptId = mapScript.substring(indexBegin + 7, index);
				indexEnd = mapScript.indexOf("}",index + 1);

				if((lines = Animation.split(mapScript.substring(index + 1, indexEnd).trim(), '\n')) != null){
					scripts.put(scriptId,lines);
				}

				indexTemp = mapScript.indexOf("script:", indexEnd);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public final void startScript(Scene parent, int scriptId1){
		scriptId = scriptId1;
		// Keys are text ids, so a block is found only if its id reads as String.valueOf writes it
		// ("3", not "03"). An unknown id gives null, and the next update leaves at once.
		currentScript = (String[])scripts.get(String.valueOf(scriptId));
		scriptIndex = 0;
		waitFrames = 0;

		viewTarget = null;
		moving = false;

		moveTasks.removeAllElements();

		enter(parent);
	}

	/**
	 * Only one of wait, camera move or sprite moves is served per call, in that priority, and
	 * script lines run only when none is pending.
	 */
	public final void update(){
		try{
			if(waitFrames>0){
				waitFrames--;
				return;
			}

			if(viewTarget != null){
				updateView();
				return;
			}

			if(moving){
				updateMoves();
				return;
			}

			String script, command;
			String parameters[];
			int right;
			
			while((currentScript!=null) && (scriptIndex < currentScript.length)){
				script = currentScript[scriptIndex].trim();
				right = script.indexOf("(");

				if(right != -1){
					command = script.substring(0, right);

					// A line reads "command(a, b, ...)": its last character is taken to be ")" and
					// dropped, so "wait(10)" gives command "wait" and ["10"]. A line without "("
					// is skipped.
					parameters = Animation.split(script.substring(right + 1, script.length() - 1), ',');
					if(parameters!=null && parameters.length > 0){
						for(int i=0; i<parameters.length; i++){
							parameters[i] = parameters[i].trim();
						}
					}

					// if(var, op, value, id) switches to block id when var op value holds for =, >
					// or <, with an unset var counting as 0. Otherwise execution goes on with the
					// next line.
					if("if".equals(command)){
						//if(var > value) then script2

						String value1 = (String)variables.get(parameters[0]);
						if(value1 == null){
							value1 = "0";
						}

						String op = parameters[1];

						String value2 = parameters[2];
						int scriptId2 = Integer.parseInt(parameters[3]);

						if("=".equals(op)){
							if(Integer.parseInt(value1) == Integer.parseInt(value2)){
								startScript(parent, scriptId2);
								return;
							}
						}else if(">".equals(op)){
							if(Integer.parseInt(value1) > Integer.parseInt(value2)){
								startScript(parent, scriptId2);
								return;
							}
						}else if("<".equals(op)){
							if(Integer.parseInt(value1) < Integer.parseInt(value2)){
								startScript(parent, scriptId2);
								return;
							}
						}
					} else if("delscript".equals(command)){
						// getCollisionRects hands back the map's own array, so setting -1 here
						// changes what checkCollision reports for every rect with this value.
						int[][] collisionRects = map.getCollisionRects();

						if(collisionRects != null){
							for(int i=0; i<collisionRects.length; i++){
								if(collisionRects[i][4] == Integer.parseInt(parameters[0])){
									collisionRects[i][4] = -1;
								}
							}
						}
					} else if("moveView".equals(command)){
						int x = Integer.parseInt(parameters[0]);
						int y = Integer.parseInt(parameters[1]);
						int speed = Integer.parseInt(parameters[2]);

						// Lines resume on the first update after updateView clears viewTarget.
						viewTarget = new int[]{
							x, y, speed
						};

						scriptIndex++;
						return;
					} else if("wait".equals(command)){
						// Each later update call decrements it, so wait(n) skips n calls before
						// the next line runs.
						waitFrames = Integer.parseInt(parameters[0]);

						scriptIndex++;
						return;
					} else if("setAction".equals(command)){
						String name1 = parameters[0];
						String action1 = parameters[1];
						int direction = Integer.parseInt(parameters[2]);

						Animation anim = map.findSprite(name1);
						if(anim != null){
							anim.playActionByName(action1,direction);
						} else {
							System.out.println("script error: "+map.getResourcePath()+","+scriptId+" not found "+name1);
						}
					} else if("setAnimxy".equals(command)){
						String name1 = parameters[0];
						// A coordinate may name a variable, whose value replaces the literal.
						int positionX = Integer.parseInt(resolveVariable(parameters[1]));
						int positionY = Integer.parseInt(resolveVariable(parameters[2]));

						Animation anim = map.findSprite(name1);
						if(anim != null){
							anim.posX = positionX;
							anim.posY = positionY;
						} else {
							System.out.println("script error: "+map.getResourcePath()+","+scriptId+" not found "+name1);
						}
					} else if("setMirror".equals(command)) {
						String name1 = parameters[0];

						Animation anim = map.findSprite(name1);
						if(anim != null){
							anim.flipped = "1".equals(parameters[1]);
						} else {
							System.out.println("script error: "+map.getResourcePath()+","+scriptId+" not found "+name1);
						}
					} else if("delAnim".equals(command)) {
						String name1 = parameters[0];

						Animation anim = map.findSprite(name1);
						// findSprite returns only the first match, so the search repeats until
						// every sprite with this name is gone.
						while(anim != null){
							map.removeSprite(anim);
							anim = map.findSprite(name1);
						}
					}else if("moveAnim".equals(command)){
						String name1 = parameters[0];

						int positionX = Integer.parseInt(resolveVariable(parameters[1]));
						int positionY = Integer.parseInt(resolveVariable(parameters[2]));
						int speed = Integer.parseInt(parameters[3]);

						String action2 = parameters[4];
						String direction2 = parameters[5];

						Animation move = map.findSprite(name1);

						if(move != null){
							// ButtonInfo holds the move, and parameters[5] is the action played on
							// arrival. Each moveAnim ends the call, so queuing n moves takes n
							// updates.
							ButtonInfo info = new ButtonInfo();
							info.sprite = move;
							info.targetX = positionX;
							info.targetY = positionY;
							info.speed = speed;
							info.moveAction = action2;
							info.endAction = direction2;

							moveTasks.addElement(info);
						} else {
							System.out.println("script error: "+map.getResourcePath()+","+scriptId+" not found "+name1);
						}

						scriptIndex++;
						return;
					}else if("startMove".equals(command)){
						moving = true;

						for(int i = 0; i < moveTasks.size(); i++){
							final ButtonInfo info = (ButtonInfo)moveTasks.elementAt(i);
							// Every queued sprite switches to its move action, then updateMoves
							// takes the first step in this same call.
							info.sprite.playActionByName(info.moveAction, 0);
						}

						updateMoves();

						scriptIndex++;

						return;
					}else if("setVariable".equals(command)){
						variables.put(parameters[0], parameters[1]);
					}else if("random".equals(command)){
						int low = Integer.parseInt(parameters[0]);
						int high = Integer.parseInt(parameters[1]);
						int i = Animation.randomInt(low, high);
						variables.put(parameters[2], String.valueOf(i));
					}else if("getAnimX".equals(command)){

						String name1 = parameters[0];

						Animation anim = map.findSprite(name1);
						if(anim != null){
							variables.put(parameters[1],String.valueOf(anim.posX));
						}

					}else if("getAnimY".equals(command)){
						String name1 = parameters[0];

						Animation anim = map.findSprite(name1);
						if(anim != null){
							variables.put(parameters[1],String.valueOf(anim.posY));
						}

					}else{
						// The scene given to loadScripts handles other commands. A true result
						// pauses lines until the next update, while false goes on to the next line
						// in this call.
						if(parent2.onCommand(command, parameters)){
							scriptIndex++;
							return;
						}
					}
	  			}

				scriptIndex++;
			}

			// Reached when the block runs out or there was no block.
			leave();
		}catch(Exception e){
			System.out.println("script error:"+map.getResourcePath()+","+scriptId);
			e.printStackTrace();
			leave();
		}
	}

	public final void paint(Graphics g){
		// This scene draws nothing of its own; the parent scene is painted in its place.
		parent.paint(g);
	}

	public final void onKeyPressed(int keyCode) {

	}

	/**
	 * Falls back to the literal text when no variable has that name, so "120" stays "120".
	 */
	private static String resolveVariable(String name){
		String value = (String)variables.get(name);
		if(value != null){
			return value;
		}else{
			return name;
		}
	}

	// 将地图视角逐步移向目标位置，到达后清除目标
	private void updateView(){
		if(viewTarget == null){
			return;
		}

		int speed = viewTarget[2];

		if(map.getViewX() < viewTarget[0]){
			map.scrollBy(speed, 0);

			if(map.getViewX() > viewTarget[0]){
				map.setView(viewTarget[0], map.getViewY());
			}
		}else if(map.getViewX() > viewTarget[0]){
			map.scrollBy(-speed, 0);

			if(map.getViewX() < viewTarget[0]){
				map.setView(viewTarget[0], map.getViewY());
			}
		}

		// When the view reaches an edge, the target on that axis becomes the reachable value so
		// the move can end. A target x of 500 on a 400-wide map with a 176-wide screen ends at
		// 224.
		if(map.getViewX() <= 0){
			map.setView(0, map.getViewY());
			viewTarget[0] = map.getViewX();
		}else if(map.getViewX() + Scene.screenWidth >= map.getMapWidth()){
			map.setView(map.getMapWidth() - Scene.screenWidth, map.getViewY());
			viewTarget[0] = map.getViewX();
		}

		// Each axis steps by speed and snaps to the target if it overshoots.
		if(map.getViewY() < viewTarget[1]){
			map.scrollBy(0, speed);

			if(map.getViewY() > viewTarget[1]){
				map.setView(map.getViewX(), viewTarget[1]);
			}
		}else if(map.getViewY() > viewTarget[1]){
			map.scrollBy(0, -speed);

			if(map.getViewY() < viewTarget[1]){
				map.setView(map.getViewX(), viewTarget[1]);
			}
		}

		if(map.getViewY() <= 0){
			map.setView(map.getViewX(), 0);
			viewTarget[1] = map.getViewY();
		}else if(map.getViewY() + Scene.screenHeight >= map.getMapHeight()){
			map.setView(map.getViewX(), map.getMapHeight() - Scene.screenHeight);
			viewTarget[1] = map.getViewY();
		}

		// Clearing the target lets update resume lines on its next call.
		if(map.getViewX() == viewTarget[0] && map.getViewY() == viewTarget[1]){
			viewTarget = null;
		}
	}

	private void updateMoves(){
		if(!moving){
			return;
		}

		// Each axis moves separately by speed, so a sprite off on both axes goes diagonally until
		// one axis arrives, then straight.
		for(int i = 0; i < moveTasks.size(); i++){
			final ButtonInfo info = (ButtonInfo)moveTasks.elementAt(i);

			if(info.sprite.posX < info.targetX){
				info.sprite.posX += info.speed;

				if( info.sprite.posX > info.targetX){
					info.sprite.posX = info.targetX;
				}

			}else if(info.sprite.posX > info.targetX){
				info.sprite.posX -= info.speed;

				if( info.sprite.posX < info.targetX){
					info.sprite.posX = info.targetX;
				}
			}

			if(info.sprite.posY < info.targetY){
				info.sprite.posY += info.speed;

				if( info.sprite.posY > info.targetY){
					info.sprite.posY = info.targetY;
				}

			}else if(info.sprite.posY > info.targetY){
				info.sprite.posY -= info.speed;

				if( info.sprite.posY < info.targetY){
					info.sprite.posY = info.targetY;
				}
			}

			// Arrived sprites play their end action and are removed, and i-- keeps the element
			// that shifts into slot i from being skipped.
			if(info.sprite.posX == info.targetX && info.sprite.posY == info.targetY){
				info.sprite.playActionByName(info.endAction, 0);

				moveTasks.removeElement(info);
				i--;
				continue;
			}
		}

		// With no tasks left, update goes back to running lines.
		if(moveTasks.size() <= 0){
			moving = false;
		}
	}
}
