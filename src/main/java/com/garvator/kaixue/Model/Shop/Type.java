package com.garvator.kaixue.Model.Shop;

public class Type {

    /**
     * One type name; it stays null until setTypeNmae is called.
     */
    private String typeNmae;

    public String getTypeNmae() {
        return typeNmae;
    }

    public void setTypeNmae(String typeNmae) {
        this.typeNmae = typeNmae;
    }
}
