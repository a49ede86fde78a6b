/*
 * Serializable product used both for catalogue data and as a cart line. The cart database code
 * stores qty and totalPrice per row, while price holds the unit price. The full constructor sets
 * identity and pricing fields; the empty one leaves everything else at the field defaults.
 */
package com.valrivik.android.DTO;

import java.io.Serializable;

public class Product implements Serializable {
    public int id;
    /**
     * Defaults to 0 until a quantity is assigned; getAllCartProducts fills it from the stored qty
     * column.
     */
    public int qty = 0;
    public boolean isDiscounted = false;
    public boolean available = true;
    public String name;
    public String manufacturer;
    public String image;
    public double weight;
    public double fakePrice;
    public String weight_class;
    public double price;
    public String price_formated;
    public String weight_formated;
    public String description;
    /**
     * Line total, kept apart from the unit price; it is written to and read from the total_price
     * column of the cart table.
     */
    public double totalPrice = 0.00;
    public double total ;

    public Product(int id, String name, String manufacturer, double weight, String weight_class, double price, String price_formated) {
        this.id = id;
        this.name = name;
        this.manufacturer = manufacturer;
        this.weight = weight;
        this.weight_class = weight_class;
        this.price = price;
        this.price_formated = price_formated;
    }

    public Product() {
        available = true;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Omits the discount, availability, description, fakePrice and total fields.
     */
    @Override
    public String toString() {
        return "Product{" +
                "id=" + id +
                ", qty=" + qty +
                ", name='" + name + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", image='" + image + '\'' +
                ", weight=" + weight +
                ", weight_class='" + weight_class + '\'' +
                ", price=" + price +
                ", price_formated='" + price_formated + '\'' +
                '}';
    }
}
