package torrotro.combustible.utils.model;

import java.util.ArrayList;

/** A category of services (a "hata") with its services; isChecked is "YES" or "NO". */
public class DataItem {

    private String categoryId;
    private String categoryName;
    private String isChecked = "NO";
    private ArrayList<SubCategoryItem> subCategory = new ArrayList<>();

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }

    public ArrayList<SubCategoryItem> getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(ArrayList<SubCategoryItem> subCategory) {
        this.subCategory = subCategory;
    }
}
