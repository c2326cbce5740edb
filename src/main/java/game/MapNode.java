/*
 * A world-map node, looked up in a static table by the key group_index. A node is available only
 * inside its own group, and only if it is unlocked, is index 0, or follows an unlocked node.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

public final class MapNode
{
	/** 系统中所有MapNode，用"group_idx"作为标识，缓存 */
	public static Hashtable nodes;
	
	public static Vector nodeList;
	
	public int index;
	
	public int gridX;
	public int gridY;
	
	public int group;
	
	/** 是否解锁 */
	public boolean unlocked = false;
	
	/** 进入的地图: 文件,x,y */
	public String loadMap;
	
	public String name; // 名称
	
	public String description;
	
	public String up;
	
	public String down;
	
	public String right;
	
	public String left;
	
	/** 根据前一个节点，判断本节点的可用性 */
	public final boolean isAvailable(int currentGroup)
	{
		if(group == currentGroup) // 只有所属一致时才可能可用
		{
			if(unlocked || index == 0)
				return true; // 本节点已解锁或处于0节点，表示可用
			
			// Needs nodes to be filled in first. For index 3 of group 2, this reads the key "2_2".
			MapNode previousNode = MapNode.getNodeAt(this.group, this.index-1);
			
			if (previousNode.unlocked) // 前一个节点已解锁，表示可用
				return true;
		}
		
		return false;
	}
	
	/** 根据两个编号取出MapNode */
	public static MapNode getNodeAt(int group, int index)
	{
		return getNode(group + "_" + index);
	}
	
	/** 标识，格式为"group_idx" */
	public static MapNode getNode(String key)
	{
		return (MapNode) nodes.get(key);
	}
}
