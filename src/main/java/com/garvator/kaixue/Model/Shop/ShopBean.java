/*
 * Plain data holder for one goods item, with a getter and setter for each field and no logic.
 * Besides the item's own fields it carries the chosen type and model under the same names CartBean
 * uses.
 */
package com.garvator.kaixue.Model.Shop;

/**
 * One goods item; typeName and modelName hold the chips chosen in the bottom sheet.
 */
public class ShopBean {
    /**
     * Boxed, so it reads null until it is set, while price reads 0.0.
     */
    private Integer id;
    private String name;
    private String content;
    private String type;
    private double price;
    /**
     * Three image URL slots. CartBean keeps only imageurl1 of them.
     */
    private String imageurl1;
    private String imageurl2;
    private String imageurl3;
    /**
     * Both start null, since nothing here gives them defaults.
     */
    private String typeName;
    private String modelName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getImageurl1() {
        return imageurl1;
    }

    public void setImageurl1(String imageurl1) {
        this.imageurl1 = imageurl1;
    }

    public String getImageurl2() {
        return imageurl2;
    }

    public void setImageurl2(String imageurl2) {
        this.imageurl2 = imageurl2;
    }

    public String getImageurl3() {
        return imageurl3;
    }

    public void setImageurl3(String imageurl3) {
        this.imageurl3 = imageurl3;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
