/*
 * Linear interpolator: calc returns Start plus End scaled by step/Steps, so with Start 10, End 100
 * and Steps 10, step 5 gives 60.
 */
package slide.photoWallpaper;

class Linear extends MyAnimation {
	
	public Linear(int type, float start, float end, float steps, int delay) {
        super(type, start, end, steps, delay);
    }
	
	public float calc(float step) {
    	return (Start + End * (step/Steps));
    }

}
