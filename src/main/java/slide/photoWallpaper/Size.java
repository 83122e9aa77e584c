package slide.photoWallpaper;

/**
 * Holds a width and height pair. It is mutable, so use Clone for an independent copy.
 */
public class Size {
	public int Width, Height;
	
	public Size(int width, int height) {
		Width = width;
		Height = height;
	}//end c'tor
	@Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // The exact class is compared, so a subclass instance is never equal to a Size.
        if (getClass() != obj.getClass()) return false;
        
        Size rhs = (Size)obj;//The right hand side, or left is this as lhs
        if (this.Width != rhs.Width || this.Height != rhs.Height) return false;
        
        return true;
    }//end equals (override)
	
	@Override
	public String toString() {
		return String.valueOf(Width) + "x" + String.valueOf(Height);
	}//end toString (override)
	
	public Size Clone() {
		return new Size(this.Width, this.Height);
	}//end Clone
}//end class
