package ixleZo;

class Float_Here {
	float value;
	public Float_Here(float f) {
		value = f;
	}
	
	float getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		// Rounds to two decimals for display, so 1.236 prints as 1.24.
		return "" + (Math.round(value * 100)/100f);
	}
	
	@Override
	public boolean equals(Object o) {
		// Equal when both round to the same two decimals, as toString shows them, so that equal
		// values hash alike.
		return (o instanceof Float_Here) && Math.round(this.value * 100) == Math.round(((Float_Here)o).getValue() * 100);
	}
	
	@Override
	public int hashCode() {
		float f = (Math.round(value * 100)/100f);
		return new Float(f).hashCode();
	}
}
