/*
 * Two-variable float function, evaluated at x and y to give a float.
 */
package slide.fx;

interface Function2D 
{
	float evaluate(float x, float y);
}
