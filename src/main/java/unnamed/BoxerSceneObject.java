/*
 * Loads a boxer model into a SceneObject and shapes it. The constructor passes the .m3g path to
 * the superclass, applies the configured animations and optional texture, and finds three
 * animation controllers by hashed user ID. It then bakes a fat or slim pose before leaving the
 * idle controller as the only one weighted. A pose is baked by weighting one controller alone,
 * animating world 0 at time 1, then restoring idle weight 1. setTexture swaps the image on the
 * first skinned mesh found in world 0.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import java.io.IOException;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Texture2D;

public final class BoxerSceneObject extends SceneObject
{
    private static final int ANIM_HASH = hashName("anim");
    private static final int FAT_HASH = hashName("fat");
    private static final int SLIM_HASH = hashName("slim");
    private AnimationController idleController;
    private AnimationController fatController;
    private AnimationController slimController;

    // hashes a name into the user ID used to find objects in the loaded world
    private static final int hashName(String s)
    {
        // Walks the characters from last to first, folding each into a multiply-add step done in
        // long arithmetic and truncated to int. The final 30-bit mask keeps the result in
        // 0..0x3fffffff even when negating Integer.MIN_VALUE leaves c negative.
        int c = 0;
        for(int i = s.length(); --i >= 0;)
            c = (int)((long)c * 1664525L + 1013904223L + (long)s.charAt(i));

        if(c < 0)
            c = -c;
        return c & 0x3fffffff;
    }

    private final SkinnedMesh findSkinnedMesh(Group group)
    {
        // Depth-first: a nested Group is searched before the child itself is tested, so the first
        // skinned mesh in child order wins. Returns null when the tree holds none.
        for(int i = 0; i < group.getChildCount(); i++)
        {
            if(group.getChild(i) instanceof Group)
            {
                SkinnedMesh found = findSkinnedMesh((Group)group.getChild(i));
                if(found != null)
                    return found;
            }
            if(group.getChild(i) instanceof SkinnedMesh)
                return (SkinnedMesh)group.getChild(i);
        }

        return null;
    }

    public final void setTexture(String path)
    {
        if(path == null)
            return;
        Image2D texture = null;
        try
        {
            // An IOException on the plain path falls back to the locale-prefixed path. Any other
            // failure, or a failure on the fallback path, logs and returns with the texture
            // unchanged.
            boolean loaded = false;
            try
            {
                texture = (Image2D)Loader.load(path)[0];
                loaded = true;
            }
            catch(IOException e) { }
            // fall back to the locale-specific folder
            if(!loaded)
            {
                texture = (Image2D)Loader.load((new StringBuffer()).append("/").append(StringTable.locale).append(path).toString())[0];
            }
        }
        catch(Throwable stageExc)
        {
            App.logError((new StringBuffer()).append("notex /").append(StringTable.locale).append(path).toString(), stageExc);
            return;
        }
        // Only texture 0 of appearance 0 on that mesh receives the new image.
        SkinnedMesh mesh = findSkinnedMesh(worlds[0]);
        Appearance appearance = mesh.getAppearance(0);
        Texture2D tex = appearance.getTexture(0);
        tex.setImage(texture);
    }

    private void showSlim()
    {
        // Weights slim exclusively so animate(1) evaluates only that shape, then restores idle as
        // the sole weighted controller.
        idleController.setWeight(0.0F);
        fatController.setWeight(0.0F);
        slimController.setWeight(1.0F);
        worlds[0].animate(1);
        fatController.setWeight(0.0F);
        slimController.setWeight(0.0F);
        idleController.setWeight(1.0F);
    }

    private void showFat()
    {
        // Same sequence as showSlim, with the fat controller weighted instead.
        idleController.setWeight(0.0F);
        fatController.setWeight(1.0F);
        slimController.setWeight(0.0F);
        worlds[0].animate(1);
        fatController.setWeight(0.0F);
        slimController.setWeight(0.0F);
        idleController.setWeight(1.0F);
    }

    public BoxerSceneObject(BoxerConfig config, CameraPlacement transform)
    {
        super((new StringBuffer()).append("/").append(config.modelName).append(".m3g").toString(), transform);
        setAnimations(config.animSet.animations);
        if(config.textureName != null)
            setTexture((new StringBuffer()).append("/").append(config.textureName).append(".png").toString());
        // stage names the last lookup reached, so the log shows which find call failed.
        int stage = 0;
        try
        {
            idleController = (AnimationController)worlds[0].find(ANIM_HASH);
            stage = 1;
            slimController = (AnimationController)worlds[0].find(SLIM_HASH);
            stage = 2;
            fatController = (AnimationController)worlds[0].find(FAT_HASH);
        }
        catch(Throwable stageExc)
        {
            App.logError((new StringBuffer()).append("new BoxerSceneObject ").append(stage).toString(), stageExc);
        }
        // Idle weight is zeroed before the pose call, so the first animate(1) inside it blends
        // only the chosen body shape.
        idleController.setWeight(0.0F);
        if(config.fat)
            showFat();
        else
            showSlim();
        // The pose call has left idle weighted 1, so this evaluation applies the idle controller's
        // tracks at time 1.
        worlds[0].animate(1);
        fatController.setWeight(0.0F);
        slimController.setWeight(0.0F);
        idleController.setWeight(1.0F);
    }
}
