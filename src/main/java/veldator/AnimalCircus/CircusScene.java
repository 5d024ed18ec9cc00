package veldator.AnimalCircus;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.graphics.Animation;
import z.veldator.j2me.util.ResourceLoader;

/**
 * Table scene with one animal renderer ("bowl.ajo") and one layer ("Table.ajo").
 */
public final class CircusScene extends Game 
{
    /**
     * DATA MEMBERS
     */
    Animation sceneRenderer;

    /**
     * IMPLEMENT GAME METHODS
     */
    public final void init(int sceneType)
    {
        super.init(sceneType);
        
        active = true;
        
        groups.addElement( new Vector() );
        renderers = new Animation[1];
        renderers[0] = new Animation( ResourceLoader.getInstance().loadData("bowl.ajo"), 0);
        
        sceneRenderer = new Animation( ResourceLoader.getInstance().loadData("Table.ajo"), 0);
        // The layer is anchored at the horizontal centre and bottom edge of the tile map. For
        // example, 8 columns of 16-pixel tiles give an anchor x of 64.
        addLayer(sceneRenderer, 0, (Screen.columns * Screen.tileWidth) / 2, (Screen.rows * Screen.tileHeight));
        
        // Sized one less than renderers, so with the single renderer here the array is empty.
        renderFlags = new byte[ renderers.length-1 ];
        
        Game.difficulty = 3;
        Animal.gravity = (int)40;
        Animal.ballistic = (int)40;
        Animal.angle = (int)40;
    }
    
    public final void paint(Graphics g)
    {
        // State 0 draws nothing, 5 draws only the dialog, and 4 draws only the game-over screen
        // without scene or HUD.
        if(0 == state)
            return;
        else if(5 == state)
        {   
            paintDialog(g);
            return;
        }
        else if(4 == state)
        {
            Game.paintGameOver(g);
        }
        else
        {
            paintBackground(g, camera);
            
            // The clip is set after the background so the scene, animals and HUD stay inside the
            // 128x160 screen.
            g.setClip(0, 0, 128, 160);
            
            //measure relative to scene anchor
            sceneRenderer.draw(g, 0, Game.frameTime, ((Screen.columns*Screen.tileWidth) / 2) - camera.x, 
                (Screen.rows*Screen.tileHeight) - camera.y, true);
            
            //measurements relative to ANIMALS cluster anchor
            int i = animals.size()-1;
            // Drawn from last to first, so the animal at index 0 ends up on top.
            while(i >= 0)
            {
                Animal ani = (Animal)animals.elementAt(i);
                ani.paint(g, Game.frameTime, camera);
                --i;
            }
            
            paintEffects(g);

            //render indicator and filter here
            AnimalCircusCanvas.drawIndicator(g, 6, 150, 6, false, 0xFF000000);
            
            paintHud(g);
            paintMessage(g);
        }
    }
    
    protected final void layoutItem(Animal pAnimal)
    {
        pAnimal.init(selectRenderer(renderers), camera, Game.frameTime);
    }

    protected final void onEnter()
    {
        super.enterScene();
        
        // Only the first player is activated, and only if there is one.
        if( !players.isEmpty() )
        {
            ((Animal)players.elementAt(0)).activate();
        }
    }
    
    public final void onExit()
    {
        // The reference is dropped before the superclass exit runs.
        sceneRenderer = null;
        
        super.onExit();
    }
}
