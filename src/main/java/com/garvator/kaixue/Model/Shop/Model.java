package com.garvator.kaixue.Model.Shop;

/**
 * One model of a goods item, with its own price.
 */
public class Model {
    private String modelName;
    private double prices;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public double getPrices() {
        return prices;
    }

    public void setPrices(double prices) {
        this.prices = prices;
    }
}
