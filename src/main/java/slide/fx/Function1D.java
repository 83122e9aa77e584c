/*
 * Single-variable float function, evaluated at x to give a float.
 */
package slide.fx;

interface Function1D 
{
	float evaluate(float x);
}
