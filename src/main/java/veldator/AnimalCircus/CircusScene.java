/*
 * Sets up a table scene with one animal sprite from "bowl.ajo" and a separate table sprite from
 * "Table.ajo", then paints it each frame according to the game state. enterScene must run before
 * paint, because paint uses tableSprite and the animals that the base class sets up. During play,
 * updateQueue advances only the animal at the front of the queue, and animate hands each animal
 * the shared sprites array, camera and current time.
 */
package veldator.AnimalCircus;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.graphics.Sprite;
import z.veldator.j2me.util.ResourceManager;

/**
 * Table scene with one animal sprite ("bowl.ajo") and the table's sprite ("Table.ajo").
 */
public final class CircusScene extends Game 
{
    /**
     * DATA MEMBERS
     */
    Sprite tableSprite;

    /**
     * IMPLEMENT GAME METHODS
     */
    public final void enterScene(int sceneType)
    {
        // The base setup runs first, before this scene adds its own queue, sprites and table.
        super.enterScene(sceneType);
        
        running = true;
        
        queues.addElement( new Vector() );
        sprites = new Sprite[1];
        sprites[0] = new Sprite( ResourceManager.getInstance().getData("bowl.ajo"), 0);
        
        tableSprite = new Sprite( ResourceManager.getInstance().getData("Table.ajo"), 0);
        // The anchor is the bottom edge of the backdrop at its horizontal centre, in pixels; for
        // example, 16 tiles 8 pixels wide give x = 64.
        alignSprite(tableSprite, 0, (backdrop.tilesWide * backdrop.tileWidth) / 2, (backdrop.tilesHigh * backdrop.tileHeight));
        
        // Sized one less than sprites, so with the single sprite here the array is empty.
        renderFlags = new byte[ sprites.length-1 ];
        
        Game.mode = 3;
        Animal.ropeLength = 40;
        Animal.minAngle = 40;
        Animal.angle = 40;
    }
    
    public final void paint(Graphics g)
    {
        // State 0 draws nothing, state 5 draws only the intro, and state 4 draws the game-over
        // screen instead of the scene.
        if(0 == state)
            return;
        else if(5 == state)
        {   
            paintIntro(g);
            return;
        }
        else if(4 == state)
        {
            Game.paintGameOver(g);
        }
        else
        {
            paintBackdrop(g, camera);
            
            // The clip is reset to the full 128 by 160 drawing area before the table, animals and
            // HUD are drawn over the backdrop.
            g.setClip(0, 0, 128, 160);
            
            //measure relative to scene anchor
            tableSprite.drawAnimation(g, 0, Game.time, ((backdrop.tilesWide*backdrop.tileWidth) / 2) - camera.x, 
                (backdrop.tilesHigh*backdrop.tileHeight) - camera.y, true);
            
            //measurements relative to ANIMALS cluster anchor
            int i = animals.size()-1;
            // The animals are walked from last to first, so earlier elements are drawn later and
            // appear on top.
            while(i >= 0)
            {
                Animal ani = (Animal)animals.elementAt(i);
                ani.render(g, Game.time, camera);
                --i;
            }
            
            paintQueue(g);

            //render indicator and filter here
            AnimalCircusCanvas.drawArrow(g, 6, 150, 6, false, 0xFF000000);
            
            paintHud(g);
            paintOverlay(g);
        }
    }
    
    protected final void animate(Animal pAnimal)
    {
        pAnimal.init(sprites, camera, Game.time);
    }

    protected final void updateQueue()
    {
        super.updateQueue();
        
        // The empty check guards elementAt(0); only the first queued animal ticks on each update.
        if( !queue.isEmpty() )
        {
            ((Animal)queue.elementAt(0)).tick();
        }
    }
    
    public final void dispose()
    {
        // The table sprite is cleared here because the base class's dispose does not know about
        // it.
        tableSprite = null;
        
        super.dispose();
    }
}
