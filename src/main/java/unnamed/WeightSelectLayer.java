/*
 * Weight-class picker: three classes, 0 to 2, cycled with keys 3 and 4, each with its own picture
 * and title, and four two-digit stats from GameData.statTable drawn with digit sprites. Confirming
 * selects the class in GameData, saves slot 0 and queues layer 2; key 8 queues layer 3 instead.
 * The boxer model is created in the first onUpdate, so sprites is null until then.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WeightSelectLayer extends Layer
{
	public Drawable[] sprites;
	public BoxerSceneObject model;
	/**
	 * Two sprites per stat row: tens at even indices, units at odd ones, eight for the four rows.
	 */
	public Sprite[] digits = new Sprite[8];
	/**
	 * Weight class, kept in 0 to 2; starts at 1.
	 */
	public byte selected = 1;
	/**
	 * String indices of the four stat row labels, in row order.
	 */
	public static int[] slotIds = 
	{ 
		30,
		28,
		31,
		29
	};
	
	public WeightSelectLayer()
	{		
		eventTable = FontSet.keyCodes;
		
		ImageBank.loadLevelImages((byte) 11);
		
		// Rows start at y 87 and are 24 apart; units sit 1.5 widths of image 53 from the right
		// edge and tens one width further left plus 1 pixel, e.g. a 10-pixel width gives x1 161
		// and x0 152.
		int y = 87;
		int imageWidth = ImageBank.getImage((byte) 53).getWidth();
		int x1 = 176 - imageWidth * 3 / 2;
		int x0 = 176 - imageWidth * 5 / 2 + 1;
		for (int i = 0; i < slotIds.length; i++) {
             digits[i*2] = new Sprite(ImageBank.getImage((byte) 53), x0, y, 12);
            digits[i*2+1] = new Sprite(ImageBank.getImage((byte) 53), x1, y, 12);
			y += 24;
		}
		
		updateDigits();
	}
	
	public final boolean onEvent(int event)
	{
		switch (event)
		{
			// Keys 3 and 4 step through classes 0 to 2 with wraparound, e.g. 3 at 0 goes to 2, and
			// the stats are refreshed at once.
			case 3:
				selected--;
				if (selected == -1) selected = 2;
				updateDigits();
				return true;
				
			case 4:
				selected++;
				if (selected == 3) selected = 0;
				updateDigits();
				return true;
				
			case 5:
			case 7:
				GameData.speedBagHintShown = false;
				GameData.heavyBagHintShown = false;
				GameData.getUpHintShown = false;
				// The choice is saved before switching; replaceLayer only queues layer 2 for the
				// game loop, and the images are cleared after that.
				GameData.selectWeightClass((int) selected);
				GameData.save((byte) 0);
				App.replaceLayer((byte) 2, true);
				ImageBank.clearImages();
				return true;
				
			case 8:
				App.replaceLayer((byte) 3, true);
				return true;
		}
		
		return false;
	}
	    
	public final void onPaint(Graphics g)
	{
		Image img = null;
		
		g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        
        renderObjects(g, sprites);
        
        g.drawImage(ImageBank.getImage((byte) 64), 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(ImageBank.getImage((byte) 8), -25, -20, Graphics.LEFT | Graphics.TOP);        
        
        g.drawImage(ImageBank.getImage((byte) 66), 20, 2, Graphics.LEFT | Graphics.TOP);
        
        
        int y;
        String str = null;
        // selected is always 0 to 2 here, so img is set in every case.
        switch (selected)
        {
        	case 0:
        		img = ImageBank.getImage((byte) 67);
        		str = StringTable.strings[50];
        		break;
        		
        	case 1:
        		img = ImageBank.getImage((byte) 68);
        		str = StringTable.strings[51];
        		break;
        		
        	case 2:
        		img = ImageBank.getImage((byte) 69);
        		str = StringTable.strings[52];
        		break;
        		
        	default:
        		break;
        }
        
        y = 42;
        int h = img.getHeight();
        // The picture is right-aligned at x 163 from y 42, images 47 and 46 sit right and left of
        // it, vertically centered, and the title goes just below it (24 is RIGHT | TOP).
        g.drawImage(img, 163, y, 
        	Graphics.RIGHT | Graphics.TOP);
        	
        g.drawImage(ImageBank.getImage((byte) 47), 166, y + h / 2, 
        	Graphics.LEFT | Graphics.VCENTER);
        g.drawImage(ImageBank.getImage((byte) 46), 163 - img.getWidth() - 3, y + h / 2, 
        	Graphics.RIGHT | Graphics.VCENTER);
        
        y += h;
		
		TextRenderer.drawOutlinedText(g, str, 163, y, 24, FontSet.headingFont, FontSet.accentColor, FontSet.shadowOffset);
		// Row backgrounds start at y 83, labels at 80 and digits at 87, all 24 apart.
		y = 83;
		for (int i = 0; i < slotIds.length; i++)
		{
			g.drawImage(ImageBank.getImage((byte) 65), 176, y, 24);
			y += 24;
		}
		y = 80;
		for (int i = 0; i < slotIds.length; i++)
		{
			TextRenderer.drawOutlinedText(g, StringTable.strings[slotIds[i]], 145, y, 24, FontSet.headingFont, 0xffffff, 0);
			y += 24;
		}
		
		for (int i = 0; i < 8; i++)
		{
			digits[i].draw(g);
		}
		
		TextRenderer.drawFooter(g, StringTable.strings[49], StringTable.strings[45]);
		
	}
	
	public final void onUpdate()
	{
		// Built on the first update rather than in the constructor.
		if (model == null)
		{
			model = new BoxerSceneObject(ModelData.boxerModel, transform);	

			model.playAnimation(19, elapsedTime, true);
						
			model.setOrigin(-0.3F, 1.65F, -1.76F);
			model.setRotation(5.0F, 0.0F, 340.0F);

			sprites = new Drawable[] { model };
		}
		
		model.update(elapsedTime);
	}
	
	/**
	 * Splits each stat of the selected class into tens and units frames; e.g. 47 gives 4 and 7.
	 * Stats must be below 100 to fit two digits.
	 */
	private void updateDigits()
	{
		digits[0].frame = GameData.statTable[selected][0] / 10;
		digits[1].frame = GameData.statTable[selected][0] % 10;
		
		digits[2].frame = GameData.statTable[selected][1] / 10;
		digits[3].frame = GameData.statTable[selected][1] % 10;
		
		digits[4].frame = GameData.statTable[selected][2] / 10;
		digits[5].frame = GameData.statTable[selected][2] % 10;
		
		digits[6].frame = GameData.statTable[selected][3] / 10;
		digits[7].frame = GameData.statTable[selected][3] % 10;
	}
}
