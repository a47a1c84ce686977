/*
 * Wraps one transform XML element and keeps all its data in that Node, reading or writing it on
 * demand. The name and shared flag are attributes, and friendlyName is a child element. The limits
 * are either an allowedValueRange child or an allowedValueList child, and values are value
 * children read through TransformValue. Getters build fresh wrapper objects from the children on
 * each call, while setters edit the node in place. Edits made to the node returned by
 * getTransformNode therefore show up in later getter calls.
 */
package com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object;

import com.dortenia.mediacenter.core.upnp.AllowedValue;
import com.dortenia.mediacenter.core.upnp.AllowedValueList;
import com.dortenia.mediacenter.core.xml.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Transform {
    public static final String          ELEM_NAME    = "transform";

    public static final String          NODE_FRIENDLYNAME = "friendlyName";

    public static final String          ATTR_NAME    = "name";
    public static final String          ATTR_SHARED  = "shared";

    public static final String          XMLNS        = "xmlns";
    public static final String          XMLNS_URL    = "urn:schemas-upnp-org:av:AllowedTransformSettings";

    public static final String          XSI          = "xsi";
    public static final String          XMLNS_XSI    = XMLNS + ":" + XSI;
    public static final String          XMLNS_XSI_URL = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String          XSI_LOC      = XSI
                                                             + ":schemaLocation";
    public static final String          XSI_LOC_URL  = XMLNS_URL
                                                             + " "
                                                             + "http://www.upnp.org/schemas/av/AllowedTransformSettings.xsd";

    /**
     * The Node constructor keeps the caller's node rather than a copy, so both sides see the same
     * edits.
     */
    private Node                        node         = null;

    public Transform(Node node) {
        this.node = node;
    }

    /**
     * Creates a new transform element with only the name attribute set.
     */
    public Transform(String trasnformName) {
        node = new Node(ELEM_NAME);
        setTransformName(trasnformName);
    }

    public AllowedValueList getAllowedValueList() {
        // Only the first allowedValueList child is read, and its children that are not
        // allowed-value elements are skipped. Returns null when there is no such child, which lets
        // isValidValue fall through.
        for(int i = 0; i < node.getNNodes(); i++) {
            Node n = node.getNode(i);
            if("allowedValueList".equals(n.getName())) {
                AllowedValueList allowedValueList = new AllowedValueList();
                for(int j = 0; j < n.getNNodes(); j++) {
                    Node allowedValueNode = n.getNode(j);
                    if(AllowedValue.isAllowedValueNode(allowedValueNode)) {
                        AllowedValue allowedValue = new AllowedValue(
                                allowedValueNode);
                        allowedValueList.add(allowedValue);
                    }
                }

                return allowedValueList;
            }
        }

        return null;
    }

    public TransformAllowedValueRange getAllowedValueRange() {
        // Returns a wrapper around the first allowedValueRange child, or null when there is none.
        for(int i = 0; i < node.getNNodes(); i++) {
            Node n = node.getNode(i);
            if(TransformAllowedValueRange.isAllowedValueRangeNode(n)) {
                TransformAllowedValueRange allowedValueRange = new TransformAllowedValueRange(
                        n);
                return allowedValueRange;
            }
        }

        return null;
    }

    public String getFriendlyName() {
        return node.getNodeValue(NODE_FRIENDLYNAME);
    }

    public String getTransformName() {
        return node.getAttributeValue(ATTR_NAME);
    }

    public Node getTransformNode() {
        return node;
    }

    /**
     * Always returns a new list, empty rather than null when there are no value children. Each
     * TransformValue wraps a live child node, so setting a value through it edits this transform.
     */
    public List<TransformValue> getTransformValueList() {
        List<TransformValue> transformValueList = new ArrayList<TransformValue>();
        for(int i = 0; i < node.getNNodes(); i++) {
            Node n = node.getNode(i);
            if(TransformValue.isTransformValueNode(n)) {
                TransformValue transformValue = new TransformValue(n);
                transformValueList.add(transformValue);
            }
        }

        return transformValueList;
    }

    public boolean isShared() {
        // Only an attribute value of 1 counts as shared; 0 or any other integer gives false.
        int shared = node.getAttributeIntegerValue(ATTR_SHARED);
        return shared == 1 ? true : false;
    }

    public boolean isValidValue(String value){
        if(value == null){
            return false;
        }
        
        // A range takes precedence over a list. With neither limit, every value is refused.
        TransformAllowedValueRange allowedValueRange = getAllowedValueRange();
        if(allowedValueRange != null){
            return allowedValueRange.isAllowed(value);
        }
        
        AllowedValueList allowedValueList = getAllowedValueList();
        if(allowedValueList != null){
            return allowedValueList.isAllowed(value);
        }
        
        return false;
    }
    
    public void setAllowedValueList(AllowedValueList allowedValueList) {
        // Both limit kinds are removed first, so the new list replaces whichever one was there
        // before.
        node.removeNode("allowedValueList");
        node.removeNode("allowedValueRange");

        Node allowedValueListNode = new Node("allowedValueList");

        Iterator<AllowedValue> allowedValues = allowedValueList.iterator();
        AllowedValue allowedValue;
        while(allowedValues.hasNext()) {
            allowedValue = allowedValues.next();
            Node allowedValueNode = allowedValue.getAllowedValueNode();
            allowedValueListNode.addNode(allowedValueNode);
        }

        node.addNode(allowedValueListNode);
    }
    
    public void setAllowedValueRange(TransformAllowedValueRange allowedValueRange){
        // Clears any earlier range or list first, so isValidValue sees only the new range.
        node.removeNode("allowedValueRange");
        node.removeNode("allowedValueList");
        Node allowedValueRangeNode = allowedValueRange.getAllowedValueRangeNode();
        node.addNode(allowedValueRangeNode);
    }

    public void setFriendlyName(String friendlyName) {
        node.setNode(NODE_FRIENDLYNAME, friendlyName);
    }

    public void setShared(boolean shared) {
        node.setAttribute(ATTR_SHARED, shared ? 1 : 0);
    }

    public void setTransformName(String transformName) {
        node.setAttribute(ATTR_NAME, transformName);
    }

    public void setTransformValue(int value) {
        // The existing children are cleared first, so friendlyName and the limits do not remain
        // beside the single new value element.
        node.removeAllNodes();

        TransformValue transformValue = new TransformValue();
        transformValue.setValue(value);
        node.addNode(transformValue.getValueNode());
    }

    public void setTransformValue(String value) {
        node.removeAllNodes();

        TransformValue transformValue = new TransformValue();
        transformValue.setValue(value);
        node.addNode(transformValue.getValueNode());
    }

    public void setTransformValueList(List<TransformValue> transformValueList) {
        // Same replacement for a list: the existing children are cleared and each value node is
        // appended in list order. An empty list leaves no value children.
        node.removeAllNodes();

        TransformValue transformValue;
        for(int i = 0; i < transformValueList.size(); i++) {
            transformValue = transformValueList.get(i);
            node.addNode(transformValue.getValueNode());
        }
    }

}
