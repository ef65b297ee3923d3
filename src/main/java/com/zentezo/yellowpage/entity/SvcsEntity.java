/*
 * Serializable pairing of a NumberEntity and a ServiceEntity with an int type and a type name.
 * Nothing in the class ties type to which of the two objects is set.
 */
package com.zentezo.yellowpage.entity;

import java.io.Serializable;

public class SvcsEntity implements Serializable {
	private NumberEntity numberEntity;
	private ServiceEntity serviceEntity;
	/**
	 * Unset type reads as 0.
	 */
	private int type;
	private String typeName;

	public NumberEntity getNumberEntity() {
		return numberEntity;
	}

	public void setNumberEntity(NumberEntity numberEntity) {
		this.numberEntity = numberEntity;
	}

	public ServiceEntity getServiceEntity() {
		return serviceEntity;
	}

	public void setServiceEntity(ServiceEntity serviceEntity) {
		this.serviceEntity = serviceEntity;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
