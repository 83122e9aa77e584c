/*
 * Three-variable float function, evaluated at x, y and z to give a float.
 */
package slide.fx;

interface Function3D 
{
	float evaluate(float x, float y, float z);
}
