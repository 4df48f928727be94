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
		return (o instanceof Float_Here) && Math.abs(this.value - ((Float_Here)o).getValue()) < 0.01f;
	}
	
	@Override
	public int hashCode() {
		float f = (Math.round(value * 1000)/1000f);
		return new Float(f).hashCode();
	}
}
