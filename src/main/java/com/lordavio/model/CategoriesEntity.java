/*
 * One category with its names, code and image, owning a merchant list that starts empty rather
 * than null.
 */
package com.lordavio.model;

import java.util.ArrayList;
import java.util.List;

public class CategoriesEntity {
	public List<MerchantEntity> Merchants = new ArrayList<MerchantEntity>();
	public String CategoryCode;
	public String CategoryID;
	public String CategoryImage;
	public String CategoryName;
	public String CategoryNameAr;
	public String CategoryNameFr;
}
