/*
 * Computes a float arctangent without Math.atan. It folds the argument into a small range,
 * evaluates a rational approximation there, and adds back an offset from xAtan picked by a
 * reduction index. numerator and denominator are the two polynomials atan divides, and the static
 * block fills their coefficient tables.
 */
package unnamed;

public final class Atan
{
    private static float pAtan[];
    private static float qAtan[];
    private static float xAtan[];

    public static final float atan(float a)
    {
        float temp2 = a;
        int negativeFlag = 0;
        if(a < 0.0F)
        {
            negativeFlag = 1;
            temp2 = -temp2;
        }
        // bias indexes xAtan: it is 0 with no reduction, +2 when the argument was inverted, and +1
        // when the second reduction ran.
        int bias = 0;
        // reduce the argument to [0, 1]
        if(temp2 > 1.0F)
        {
            temp2 = 1.0F / temp2;
            bias = 2;
        }
        // further reduce to [0, tan(pi/12)]
        if(temp2 > 0.2679492F)
        {
            bias++;
            // The numerator expands to 1.7320508*t - 1. Example atan(2): inversion gives t = 0.5,
            // bias ends at 3, and t becomes about -0.060.
            temp2 = (0.73205084F * temp2 - 0.5F - 0.5F + temp2) / (1.7320508F + temp2);
        }
        float g = temp2 * temp2;
        float temp = temp2 + (temp2 * g * numerator(g)) / denominator(g);
        // An inverted argument has its reduced result subtracted from the offset. For atan(2) the
        // -0.060 flips to 0.060 and xAtan[3] lifts it to about 1.107; an infinite input yields
        // exactly xAtan[2].
        if(bias > 1)
            temp = -temp;
        temp += xAtan[bias];
        if(negativeFlag != 0)
        {
            temp = -temp;
        }
        return temp;
    }

    private static float numerator(float x)
    {
        return pAtan[0] + x * (pAtan[1] + x * (pAtan[2] + x * pAtan[3]));
    }

    private static float denominator(float x)
    {
        return qAtan[0] + x * (qAtan[1] + x * (qAtan[2] + x * (qAtan[3] + x * qAtan[4])));
    }

    static 
    {
        pAtan = new float[] {
            -13.688769F, 20.505856F, 8.494624F, 0.837583F
        };
        qAtan = new float[] {
            41.066307F, 86.15735F, 59.578438F, 15.024001F, 1.0F
        };
        xAtan = new float[] {
            0.0F, 0.5235988F, 1.5707964F, 1.0471976F
        };
    }
}
