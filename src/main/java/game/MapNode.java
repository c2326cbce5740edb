package game;

import java.util.Hashtable;
import java.util.Vector;

public final class MapNode
{
	/** 系统中所有MapNode，用"x_y"作为标识，缓存 */
	public static Hashtable nodes;
	
	public static Vector nodeList;
	
	public int parentIndex;
	
	public int chapter;
	public int stage;
	
	public int index;
	
	/** 是否解锁 */
	public boolean unlocked = false;
	
	/** 标题 */
	public String title;
	
	public String subtitle; // 副标题
	
	public String iconPath;
	
	public String imagePath;
	
	public String soundPath;
	
	/** 地图路径 */
	public String mapPath;
	
	public String scriptPath;
	
	/** 根据前一个节点，判断本节点的可用性 */
	public final boolean isAvailable(int stageId)
	{
		if(index == stageId) // 只有所属一致时才可能可用
		{
			if(unlocked || parentIndex == 0)
				return true; // 本节点已解锁或处于0节点，表示可用
			
			MapNode previousNode = MapNode.getNodeAt(this.index, this.parentIndex-1);
			
			if (previousNode.unlocked) // 前一个节点已解锁，表示可用
				return true;
		}
		
		return false;
	}
	
	/** 根据两个编号取出MapNode */
	public static MapNode getNodeAt(int chapter, int stage)
	{
		return getNode(chapter + "_" + stage);
	}
	
	/** 标识，格式为"x_y" */
	public static MapNode getNode(String index)
	{
		return (MapNode) nodes.get(index);
	}
}
