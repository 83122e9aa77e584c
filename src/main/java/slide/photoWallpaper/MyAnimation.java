/*
 * Tracks a frame-stepped animation of one property, chosen by the PROP_* constants, with an
 * optional subtype string. The caller calls Update once per frame, which first counts down a delay
 * and then advances Step towards Steps. calc gives the current value: the start during the delay,
 * start plus the stored delta once finished, and calc(Step) in between.
 */
package slide.photoWallpaper;

public class MyAnimation
{
    public static final int PROP_ALPHA = 0;
    public static final int PROP_ALPHA_CHECKBOX = 1;
    public static final int PROP_SCALE = 2;
    public static final int PROP_LEFT = 3;
    public static final int PROP_TOP = 4;
    public static final int PROP_RIGHT = 5;
    public static final int PROP_BOTTOM = 6;
    public static final int PROP_SCROLL_Y = 7;

    public int Type;
    public float Start, End, Steps, Step;
    public String SubType;
    private int Delay;

    public MyAnimation(int type, float start, float end, float steps, int delay)
    {
        Type = type;
        Start = start;
        // End holds the distance, not the target. For example, start 10 and end 30 store End = 20,
        // and a finished calc returns 10 + 20 = 30. getEnd and setEnd work on this delta.
        End = end - start;
        Steps = steps;
        Step = 0;
        Delay = delay;
    }

    public MyAnimation(int type, float start, float end, float steps, int delay, String subType)
    {
        this(type, start, end, steps, delay);
        SubType = subType;
    }

    /**
     * The result is true while any delay or steps remain. For example, with delay 1 and 3 steps
     * the calls return true (delay used up), then true (step 1), true (step 2) and false (step 3).
     */
    public boolean Update()
    {
        if (Delay > 0)
        {
            Delay--;
            return true;
        }
        if (Step < Steps)
            Step++;
        return Step < Steps;
    }

    public float calc()
    {
        if (Delay > 0)
        {
            return Start;
        }
        if (Step >= Steps)
        {
            return Start + End;
        }
        else
        {
            return calc(Step);
        }
    }
    
    /**
     * The base version returns the step count itself, not a value between the start and the end.
     */
    public float calc(float s)
    {
        return s;
    }
    
    public float getEnd()
    {
        return End;
    }

    public void setEnd(float end)
    {
        End = end;
    }

    public float getStart()
    {
        return Start;
    }

    public void setStart(float start)
    {
        Start = start;
    }



    public float getStep()
    {
        return Step;
    }

    public void setStep(float step)
    {
        Step = step;
    }

    public float getSteps()
    {
        return Steps;
    }

    public void setSteps(float steps)
    {
        Steps = steps;
    }
}
