package com.pelnobex.campusm.fragment.map;

import java.util.Comparator;

/**
 * Orders around-here items by ascending distance. Every kind compares the same way, so kind and
 * target do not change the order.
 */
final class LocationComparator implements Comparator {
	
	public final int kind;
	final Object target;
	
	public LocationComparator(Object object, int caseId){
		kind = caseId;
		target = object;
	}
	
	public final int compareByValue(AroundHereItem arg1, AroundHereItem arg2){
		switch (kind){
		case 0:
			// Each distance becomes a Float so items compare by number; for example, 0.4 sorts
			// before 1.2.
			Float f1 = Float.valueOf(arg1.getDistance());
			Float f2 = Float.valueOf(arg2.getDistance());
			return f1.compareTo(f2);
		default:
			Float f3 = Float.valueOf(arg1.getDistance());
			Float f4 = Float.valueOf(arg2.getDistance());
			return f3.compareTo(f4);
		}
	}

	@Override
	public final int compare(Object arg0, Object arg1) {
		switch (kind){
		case 0:
			return compareByValue((AroundHereItem)arg0, (AroundHereItem)arg1);
		default:
			return compareByValue((AroundHereItem)arg0, (AroundHereItem)arg1);
		}
	}

}
