/*
 * Wraps one value element of a transform, whose text is the transform value and whose optional
 * index attribute is set through setIndex. The wrapped node is shared with the caller, not copied.
 * Transform uses isTransformValueNode to pick these children out by element name.
 */
package com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object;

import com.dortenia.mediacenter.core.xml.Node;

public class TransformValue {
    public static final String     ELEM_NAME = "value";

    /**
     * The "index" attribute used by setIndex.
     */
    public static final String     ATTR_INDEX = "index";

    private Node                   node      = null;

    public TransformValue() {
        node = new Node(ELEM_NAME);
    }

    public TransformValue(Node node) {
        this.node = node;
    }

    public static boolean isTransformValueNode(Node node) {
        return ELEM_NAME.equals(node.getName());
    }

    public String getValue() {
        return node.getValue();
    }

    public Node getValueNode() {
        return node;
    }

    public void setIndex(String index) {
        node.setAttribute(ATTR_INDEX, index);
    }

    public void setValue(int value) {
        node.setValue(value);
    }

    public void setValue(String value) {
        node.setValue(value);
    }

    /**
     * Swaps the backing element; later reads and writes go to the new node.
     */
    public void setValueNode(Node node) {
        this.node = node;
    }

    @Override
    public String toString() {
        return node.toString();
    }
}
