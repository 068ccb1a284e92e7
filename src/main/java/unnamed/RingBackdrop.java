/*
 * Supplies the ring scenery as a Drawable, built once from GameData.mode. Mode 1 loads one ring
 * world; mode 2 loads two copies of a ring-plus-screen world pair, the second copy turned 180
 * degrees about Z. render and animate forward to the rings that exist, and clearBackgrounds drops
 * the screen worlds in mode 2.
 */
package unnamed;

import javax.microedition.m3g.Graphics3D;

public final class RingBackdrop
    implements Drawable
{
    public SceneObject primaryRing;
    public SceneObject secondaryRing;
    public boolean dualRing;

    public final void render(Graphics3D g3d)
    {
        primaryRing.render(g3d);
        // The second ring is drawn only in dual mode, and only when it was built.
        if(dualRing && secondaryRing != null)
            secondaryRing.render(g3d);
    }

    public final void clearBackgrounds()
    {
        // drops the screen world loaded for the dual-ring mode
        if(GameData.mode == 2)
        {
            // Afterwards each ring keeps only its first world.
            primaryRing.worlds[1] = null;
            if(secondaryRing != null)
                secondaryRing.worlds[1] = null;
        }
    }

    public final void animate(int frame)
    {
        primaryRing.update(frame);
        if(dualRing && secondaryRing != null)
            secondaryRing.update(frame);
    }

    public final boolean isHidden()
    {
        return false;
    }

    public RingBackdrop(CameraPlacement transform)
    {
        primaryRing = null;
        secondaryRing = null;
        dualRing = false;
        // Modes other than 1 and 2 leave both rings null and dualRing false.
        switch(GameData.mode)
        {
        case 1:
            dualRing = false;
            primaryRing = new SceneObject("/spar_ring.m3g", transform);
            primaryRing.followTarget = true;
            break;

        case 2:
            dualRing = true;
            primaryRing = new SceneObject(new String[] {
                "/ring.m3g", "/ring_screen.m3g"
            }, transform);
            primaryRing.followTarget = true;
            // Depth clearing stays on only for the primary ring's first world, so later worlds and
            // the second ring draw against the depth already written.
            primaryRing.worlds[1].getBackground().setDepthClearEnable(false);
            secondaryRing = new SceneObject(new String[] {
                "/ring.m3g", "/ring_screen.m3g"
            }, transform);
            secondaryRing.followTarget = true;
            secondaryRing.worlds[0].getBackground().setDepthClearEnable(false);
            secondaryRing.worlds[1].getBackground().setDepthClearEnable(false);
            // The copy is turned half a turn about Z, with its origin reset to 0,0,0.
            secondaryRing.rotationZ = 180F;
            secondaryRing.setOrigin(0.0F, 0.0F, 0.0F);
            break;
        }
    }
}
