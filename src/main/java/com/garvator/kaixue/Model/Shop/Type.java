package com.garvator.kaixue.Model.Shop;

public class Type {

    /**
     * One type name; it stays null until setTypeName is called.
     */
    private String typeName;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
