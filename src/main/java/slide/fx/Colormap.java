/*
 * Maps a float fraction to an int color value.
 */
package slide.fx;

interface Colormap 
{
	int getColor(float fraction);
}
