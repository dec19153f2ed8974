/*
 * Plain data holder for one cart row, with a getter and setter for each field. No method computes
 * or checks anything, so total, count and price are only as consistent as whoever set them.
 */
package com.garvator.kaixue.Model.Cart;

/**
 * One row of the user's cart.
 */
public class CartBean {
    /**
     * Boxed, so it reads null until it is set.
     */
    private Integer id;
    /**
     * AppTestBase fills this with the user's mobile phone number when it puts a row into the cart.
     */
    private String userid;
    private String name;
    private String content;
    private String imageurl1;
    private String type;
    /**
     * A primitive, so it reads 0.0 when never set, unlike the boxed id and count.
     */
    private double price;
    /**
     * Boxed, so code that unboxes it must first make sure it was set.
     */
    private Integer count;
    /**
     * Not derived here. AppTestBase stores price times count, so a price of 2.5 with a count of 4
     * gives 10.0.
     */
    private double total;
    /**
     * Same names as in ShopBean. AppTestBase writes empty strings to both when no choice applies.
     */
    private String typeName;
    private String modelName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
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

    public String getImageurl1() {
        return imageurl1;
    }

    public void setImageurl1(String imageurl1) {
        this.imageurl1 = imageurl1;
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

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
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
