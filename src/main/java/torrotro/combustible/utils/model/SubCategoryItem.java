package torrotro.combustible.utils.model;

/**
 * A service of a category; categoryId holds the service's own id (necProduct), isChecked is "YES"
 * or "NO".
 */
public class SubCategoryItem {

    private String subId;
    private String subCategoryName;
    private String categoryId;
    private String isChecked = "NO";

    public String getSubId() {
        return subId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }
}
