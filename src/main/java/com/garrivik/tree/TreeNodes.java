/*
 * Holds an ordered list of TreeNode entries, optionally tied to the node that owns them. It offers
 * lookups by position or by dot-separated name path, creation along a path, XML text output and
 * XML input. Byte2Nodes parses UTF-8 bytes with an XmlPull parser into a tree and appends the root
 * here, and Nodes2String writes the list back as nested tags. The name-path methods go down one
 * level per segment, taking the first child whose name matches at each level. When an owner is
 * set, setTreeNode adds through owner.AddSubNode so each new child's parent is filled in.
 */
package com.garrivik.tree;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TreeNodes
{
    /**
     * Set by the TreeNode constructors; null for a standalone list, in which case nodes added by
     * the path methods get no parent.
     */
    private TreeNode owner;
    private Vector<TreeNode>  nodes = new Vector<TreeNode>();

    public Vector<TreeNode> getNodes()
    {
        return nodes;
    }

    public int size()
    {
        return nodes.size();
    }

    public TreeNode getOwner()
    {
        return owner;
    }

    public void setOwner(TreeNode value)
    {
        owner = value;
    }

    public void add(TreeNode node)
    {
        this.nodes.addElement(node);
    }

    /**
     * Before node is removed, Del is called on each of node's descendants against this list, which
     * takes one out only if this list also holds it. Node itself is then removed, and its direct
     * children, which stay attached to it, are numbered 0, 1, 2 and so on through setIndex.
     */
    public void Del(TreeNode node)
    {
        TreeNode pNode;
        int i = 0;
        if(node != null){
            for(i = 0 ; i< node.getSubNodes().size(); i++){
                pNode = node.getSubNodes().getTreeNode(i);
                this.Del(pNode);
            }
            nodes.removeElement(node);
            for( i = 0; i < node.getSubNodes().size(); i++){
                pNode = node.getSubNodes().getTreeNode(i);
                pNode.setIndex(i);
            }
        }else{
            nodes.removeElement(node);
        }
    }

    /**
     * An out-of-range idx makes getTreeNode return null, and Del(null) then removes the first null
     * entry if there is one, so no exception is thrown.
     */
    public void Del(int idx){
        this.Del(this.getTreeNode(idx));
    }

    public void Clear(){
        // Walks from the last index down so each removal does not shift entries still to be
        // visited; with three entries it removes index 2, then 1, then 0.
        int i = nodes.size() - 1;
        for( ;i > -1; i--){
            this.Del(this.getTreeNode(i));
        }
    }

    /**
     * With an empty list, index is ignored and the value is appended, through the owner when there
     * is one. A negative index does nothing.
     */
    public void setTreeNode(int index,TreeNode value){
        if(index > -1){
            if (nodes.size() > 0){
                // setElementAt throws ArrayIndexOutOfBoundsException when index is not below the
                // size, and the parent field of the placed node is not touched.
                nodes.setElementAt(value,index);
            }else if (this.owner != null){
                this.owner.AddSubNode(value);
            }else{
                this.add(value);
            }
        }
    }

    public TreeNode getTreeNode(int index){
        TreeNode ret = null;
        // An index outside 0..size-1 returns null instead of throwing.
        if(index > (nodes.size() - 1) || index <0){
            ret = null;
        }else{
            ret = nodes.elementAt(index);
        }
        return ret;
    }

    /**
     * For "a.b.c", "a" is matched in this list, then "b" among a's children, then "c" among b's.
     * Once the remainder has no dot, idx becomes -1 and the loop stops after that last search. Any
     * unmatched segment returns null. A trailing dot, as in "a.", stops on the empty remainder and
     * returns node a.
     */
    public TreeNode returnTreeNode(String path){
        int idx = 0;
        idx = path.indexOf('.');
        String tmpName;
        if(idx > 0){
            tmpName = path.substring(0,idx);
            path = path.substring(idx+1);
        }else{
            tmpName = path;
        }
        TreeNode p = null;
        TreeNodes ps = this;
        do{
            if (p != null){
                ps = p.getSubNodes();
                p = null;
            }
            for (int i = 0; i < ps.size(); i++) {
                p = ps.getTreeNode(i);
                if (p.getName().equals(tmpName)){
                    break;
                }else{
                    p = null;
                }
            }
            // Stops on a missing segment, on an empty remainder, or right after the last segment
            // has been searched.
            if(p == null || path.equals("") || idx == -1) break;
            else {
                idx = path.indexOf('.');
                if(idx > 0){
                    tmpName = path.substring(0, idx);
                    path = path.substring(idx + 1);
                }else{
                    tmpName = path;
                }
            }
        }while(true);
        if(p == null) p = null;
        return p;
    }

    /**
     * Yields the value of the node the path reaches, or null when any segment is not found.
     */
    public String getTreeNode(String path){
        String ret;
        TreeNode n = this.returnTreeNode(path);
        if(n != null){
            ret = n.getValue();
        }else{
            ret = null;
        }
        return ret;
    }

    /**
     * Walks a dot path like returnTreeNode but creates each missing segment as a new child. For
     * example, setTreeNode("a.b", "1") on an empty list adds a, adds b under it with value "1",
     * and returns b. For "a." the walk stops after a with its value unchanged.
     */
    public TreeNode setTreeNode(String nodeName,String value)
    {
        int idx = 0;
        idx = nodeName.indexOf('.');
        TreeNode p = null;
        TreeNodes ps = this;
        String tmpName;
        String tmpValue = nodeName;
        do
        {
            p = null;
            idx = tmpValue.indexOf('.');
            if(idx > 0){
                tmpName = tmpValue.substring(0,idx);
                tmpValue = tmpValue.substring(idx+1);
            }else{
                tmpName = tmpValue;
            }
            for (int i = 0; i < ps.getNodes().size(); i++) {
                p = ps.getTreeNode(i);
                if (p.getName().equals(tmpName)){
                    if (tmpValue.equals(tmpName)){
                        p.setValue(value);
                    }
                    break;
                }else{
                    p = null;
                }
            }
            if (p == null){
                p = new TreeNode();
                p.setName(tmpName);
                // When no dot remains, tmpName was assigned tmpValue itself, so this reference
                // test is true for the last segment and the value is set there.
                if(tmpValue == tmpName){
                    p.setValue(value);
                }
                // Adding through the owner sets the new node's parent; a list without an owner
                // just appends.
                if (ps.getOwner() != null){
                    ps.getOwner().AddSubNode(p);
                }else{
                    ps.add(p);
                }
            }else{
                p.setName(tmpName);
                if(tmpValue == tmpName){
                    p.setValue(value);
                }
            }
            ps = p.getSubNodes();
            if(tmpValue.equals("") || idx == -1) break;
        }while(true);
        return p;
    }

    public void Nodes2String(StringBuffer sb){
        Nodes2String(sb, this);
    }

    /**
     * Each node becomes <name>...</name>. A node with children writes only its children, dropping
     * its own value, and a leaf writes its value, wrapped in a CDATA section when flagged.
     * Attributes are not written and values are appended without escaping. A node a with one child
     * b of value "1" gives "<a><b>1</b></a>".
     */
    private void Nodes2String(StringBuffer sb, TreeNodes  nodes){
        TreeNode node;
        int i = 0;
        for(i = 0; i < nodes.size(); i++){
            node = nodes.getTreeNode(i);
            sb.append('<');
            sb.append(node.getName());
            sb.append('>');
            if(node.getSubNodes().size() >0){
                Nodes2String(sb,node.getSubNodes());
            }else{
                if (!node.getIsCData()) {
                    sb.append(node.value);
                } else {
                    sb.append("<![CDATA[" + node.value + "]]>");
                }
            }
            sb.append("</");
            sb.append(node.getName());
            sb.append('>');
        }
    }

    public void Byte2Nodes(byte[] value) throws IOException,XmlPullParserException{
        Byte2Nodes(value,this);
    }

    /*
    * 将XML字符串生成Nodes节点列表,该方法使用XmlPullParser解析技术,不使用DOM解析
    */
    private void Byte2Nodes(byte[] value,TreeNodes nodes) throws IOException,XmlPullParserException{
        TreeNode        pNode,pNodeParent,pNodeRoot;
        // Holds the open elements from the root down to the current one; a node is attached to its
        // parent only at its end tag, so siblings keep document order.
        Stack<TreeNode>  stack = new Stack<TreeNode>();
        pNodeRoot=null;
        XmlPullParser   xpp;
        int             eventType=0;

        ByteArrayInputStream bin = new ByteArrayInputStream(value);
        InputStreamReader in = new InputStreamReader(bin,"UTF-8");

        XmlPullParserFactory factory =  XmlPullParserFactory.newInstance();
        // With namespace awareness on, element and attribute names come back as local names
        // without prefixes.
        factory.setNamespaceAware(true);
        xpp = factory.newPullParser();

        xpp.setInput(in);
        eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                pNode = new TreeNode();
                pNode.setName(xpp.getName());
                stack.push(pNode);
                for(int i = 0;i < xpp.getAttributeCount();i++)
                {
                    Hashtable<String,String> h = pNode.getAttribute();
                    h.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
                }
            }
            else if (eventType == XmlPullParser.TEXT || eventType == XmlPullParser.ENTITY_REF)
            {
                // Text, entity references and CDATA pieces of the same node are joined in order.
                pNode = stack.peek();
                pNode.value += xpp.getText();
            }
            else if (eventType == XmlPullParser.CDSECT)
            {
                pNode = stack.peek();
                // The flag covers the whole joined value, so Nodes2String later wraps any plain
                // text read before the CDATA piece in the same CDATA section.
                pNode.setIsCData(true);
                pNode.value += xpp.getText();
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                pNode = stack.pop();
                // An empty stack after the pop means the outermost element has just closed.
                if(stack.size()<=0)
                    pNodeRoot =pNode;
                else{
                    pNodeParent = stack.peek();
                    pNodeParent.AddSubNode(pNode);
                }
            }
            // nextToken, unlike next, reports CDSECT and ENTITY_REF events as handled above;
            // comments, processing instructions and other token kinds fall through with no effect.
            eventType = xpp.nextToken();
        }
        // The parsed root is appended after any existing entries, and nothing is added when no
        // element was read; node indexes are not set here.
        if(pNodeRoot!=null)
            nodes.add(pNodeRoot);
    }
}
