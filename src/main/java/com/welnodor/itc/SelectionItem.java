package com.welnodor.itc;

/**
 * One spinner choice: the code sent to the server and the label shown. A spinner's ArrayAdapter
 * shows toString(), so that returns the label.
 */
public class SelectionItem {
    private String code;
    private String label;

    public SelectionItem(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return label;
    }
}
