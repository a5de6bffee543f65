/*
 * Pairs one CategoryEnum value with a list of other CategoryEnum values, both set in the
 * constructor and only read afterwards.
 */
package com.norbevan.ppdukraineexam.model;

import java.util.List;

public class Category {
	private CategoryEnum value;
	private List<CategoryEnum> offValue;

	public Category(CategoryEnum value, List<CategoryEnum> offValue) {
		this.value = value;
		this.offValue = offValue;
	}

	public CategoryEnum getValue() {
		return value;
	}

	public List<CategoryEnum> getOffValue() {
		return offValue;
	}
}
