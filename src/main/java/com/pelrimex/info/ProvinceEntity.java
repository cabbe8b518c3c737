/*
 * Pairs a province name with its list of CityEntity entries.
 */
package com.pelrimex.info;

import java.util.List;

public class ProvinceEntity {

	public String Name;
	public List<CityEntity> City;

}
