package slide.photoWallpaper;

/**
 * Keeps all animation state in MyAnimation; this class only supplies calc.
 */
class Linear extends MyAnimation {
	
	public Linear(int _ID, float _Start, float _End, float _Step, int _Steps) {
        super(_ID, _Start, _End, _Step, _Steps);
    }
	
	public float calc(float step) {
    	return (Start + End * (step/Steps));
    }

}
