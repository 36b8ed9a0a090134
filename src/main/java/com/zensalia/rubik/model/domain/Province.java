/*
 * Three-level area tree: provinces hold cities and cities hold counties, each with an id and a
 * name; every level's toString returns its name, so code that renders an object through toString
 * shows that name.
 */
package com.zensalia.rubik.model.domain;

import java.util.List;

public class Province {
	public String areaId;
	public String areaName;
	public List<City> cities;

	@Override
	public String toString() {
		return areaName;
	}

	public static class City {
		public String areaId;
		public String areaName;
		public List<County> counties;

		@Override
		public String toString() {
			return areaName;
		}
	}

	public static class County {
		public String areaId;
		public String areaName;

		@Override
		public String toString() {
			return areaName;
		}
	}
}
