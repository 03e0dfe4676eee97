/*
 * Represents one element of a name/value tree: a name, a text value, a CDATA flag, string
 * attributes, an ordered child list and a back link to its parent. Each constructor gives the node
 * its own TreeNodes list whose owner is this node. Path helpers in that list can then attach new
 * children through AddSubNode, which fills in their parent. Children added with AddSubNode or
 * insertSubNode get their parent set here, while removal is delegated to the child list.
 */
package com.garrivik.tree;

import java.util.Hashtable;

public class TreeNode
{
    private String            name      = "";                          //节点名称
    private boolean            isCData     = false;                     //标记是否为cdata结构
    /**
     * Public because the XML reader in TreeNodes appends text to it directly, one parsed piece at
     * a time.
     */
    public String            value     = "";                          //节点数据
    /**
     * Stays -1 until TreeNodes.Del renumbers the direct children of a node it removes.
     */
    private int               index     = -1;                          //索引ID
    private int               state;
    private TreeNode        parent    = null;                         //parent TreeNode.
    protected  TreeNodes      subnodes;                                //subnodes
    private Hashtable<String,String> attribute;                        //attribute

    public TreeNode()
    {
        this.subnodes = new TreeNodes();
        this.subnodes.setOwner(this);
        this.name = "";
        this.value = "";
        this.attribute = new Hashtable<String,String>();
    }

    public TreeNode(String name,String value)
    {
        this.subnodes = new TreeNodes();
        this.subnodes.setOwner(this);
        this.name = name;
        this.value = value;
        this.attribute = new Hashtable<String,String>();
    }

    public String getName(){return this.name;}

    public void setIsCData(boolean value)
    {
        this.isCData = value;
    }

    public boolean getIsCData(){return this.isCData;}

    public void setName(String value)
    {
        this.name = value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getValue(){return this.value;}

    public int getIndex(){return this.index;}

    public void setIndex(int value){this.index = value;}

    public void setState(int value){this.state = value;}

    public int getState(){return this.state;}

    public TreeNodes getSubNodes(){return this.subnodes;}

    public Hashtable<String,String> getAttribute(){return this.attribute;}

    public TreeNode getParent()
    {
        return this.parent;
    }

    public void AddSubNode(TreeNode node)
    {
        this.subnodes.add(node);
        node.parent = this;
    }

    public void insertSubNode(TreeNode node,int index)
    {
        // Vector.insertElementAt throws ArrayIndexOutOfBoundsException when index is negative or
        // greater than the child count; an index equal to the count appends at the end.
        this.subnodes.getNodes().insertElementAt(node, index);
        node.parent = this;
    }

    public void DelSubNode(TreeNode node)
    {
        this.subnodes.Del(node);
    }

    public void DelSubNode(int idx)
    {
        this.subnodes.Del(idx);
    }

    public void ClearSubNode()
    {
        this.subnodes.Clear();
    }
}
