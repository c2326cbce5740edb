/*
 * Looks up tags in a whole XML resource, read into memory as UTF-8 text. findTag and findNextTag
 * cut out the attribute text of a matching start tag and keep it. getAttribute then reads quoted
 * values from that text, so it always reports on the last tag found and returns null after a
 * failed search.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * xml文档读取。
 */
public final class XmlReader
{
	// 原始Xml字符串
	private String xmlText;
	
	// 用于查找的Xml文本
	private String searchText;
	
	// 查找到tag时，保存tag名之后到结束符之前的属性文本
	private String tagAttributes;
	
	// 当前进行查询的索引
	private int searchOffset;
	
	/**
	 * 读取Xml文档 
	 */
	public XmlReader(String xmlPath) throws IOException
	{
		System.out.println("loadxml:"+xmlPath);
		
		// 打开文件
		DataInputStream in = new DataInputStream(xmlPath.getClass().getResourceAsStream(xmlPath));
		
		// 每次读入最大字节数
		byte[] buffer = new byte[1024];
		
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(buffer.length);
		
		// 读取
		for (int bytesRead = in.read(buffer); bytesRead != -1; bytesRead = in.read(buffer))
			bytes.write(buffer, 0, bytesRead);
		
		in.close(); // 关闭
		
		// 保存为字符串
		xmlText = new String(bytes.toByteArray(), "UTF-8"); // 字符集设置为utf-8 
		searchText = xmlText;
	}
	
	/**
	 * 查找指定Tag 
	 */
	public final boolean findTag(String tagName)
	{
		tagAttributes = null;
		
		if (tagName == null)
			return false;
		
		if (searchText == null)
			return false;
		
		// 先用"<"加tagName加空格匹配，查找起始索引 
		int start = searchText.indexOf("<" + tagName + " ");
		
		if (start == -1)
			return false;
		
		// ">"表示tag定义结束 
		int end = searchText.indexOf(">", start + 1);
		
		if (end == -1)
			return false;
		
		// 如果是以"/>"结束的自闭合tag
		if (searchText.charAt(end - 1) == '/')
			tagAttributes = searchText.substring(start + tagName.length() + 1, end - 1);
		else 
			tagAttributes = searchText.substring(start + tagName.length() + 1, end);
		
		searchOffset = 0;
		
		return true;
	}
	
	/**
	 * 查找下一个tag 
	 */
	public final boolean findNextTag(String tagName)
	{
		tagAttributes = null;
		
		if (tagName == null)
			return false;
		
		if (searchText == null)
			return false;

		searchOffset = searchText.indexOf("<" + tagName + " ", searchOffset);
		
		if (searchOffset == -1)
			return false;

		int end = searchText.indexOf(">", searchOffset + 1);
		
		if (end == -1)
			return false;
		
		if (searchText.charAt(end - 1) == '/')
			tagAttributes = searchText.substring(searchOffset + tagName.length() + 1, end - 1);
		else
			tagAttributes = searchText.substring(searchOffset + tagName.length() + 1, end);
		
		// The next search continues after this tag's closing '>'.
		searchOffset = end;
		
		return true;
	}
	
	/**
	 * 查找指定属性 
	 */
	public final String getAttribute(String attributeName)
	{
		if (tagAttributes != null)
		{
			// 找第一个空格+attributeName+等号
			int start = tagAttributes.indexOf(" " + attributeName + "=");
			
			// 找不到，找一个空格+attributeName+空格
			if (start == -1)
				start = tagAttributes.indexOf(" " + attributeName + " ");
			
			if (start == -1)
				return null;

			// 找到2个引号（双引号） 
			int quote1 = tagAttributes.indexOf("\"", start + 1);
			int quote2 = tagAttributes.indexOf("\"", quote1 + 1);
			
			if (quote1 == -1 || quote2 == -1)
				return null;
			
			return tagAttributes.substring(quote1 + 1, quote2);
		}
		
		return null;
	}
}
