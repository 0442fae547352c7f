package com.fendenor.security.pap.model;

public class CriterionWrapper {
	
	private Criterion criterion;
	
	public CriterionWrapper(Criterion criterion) {
		this.criterion = criterion;
	}
	
	
	public String getOperator() {
		return new AttributeWrapper(this.criterion.getAttribute()).getFqDataType() + "-" + this.criterion.getOperator();
	}
	
	public String getBagType() {
		return new AttributeWrapper(this.criterion.getAttribute()).getFqDataType() + "-" + this.criterion.getBagType();
	}
	
	public Attribute getAttribute() {
		return this.criterion.getAttribute();
	}
}
