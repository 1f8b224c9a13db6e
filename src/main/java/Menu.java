/*
 * Draws text items in a grid, row by row across a chosen number of columns, and moves a red
 * highlight with the game keys. The constructor sets the grid's top offset, then setNbCol derives
 * the row count and centres the cursor. Both paint and keyPressed turn the cursor into the item
 * index line*nbCol+col, and FIRE hands that index to the MenuListener.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Menu extends Canvas {
	String[] items;
	String[] itemsFull;
	boolean bold;
	String title;
	MenuListener listener;
	
	final Font PLAIN = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	final Font BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	final int LINE_HEIGHT = 15;
	int nbCol;
	int nbLines;
	int currentLine;
	int currentCol;
	int decalY;
		
	
	public Menu(String[] items, String[] itemsFull, MenuListener listener) {
		this(items, itemsFull, false, null, listener);
	}

	public Menu(String[] items, String[] itemsFull, boolean bold, String title, MenuListener listener) {
		this.items = items;
		this.itemsFull = itemsFull;
		this.bold = bold;
		this.title = title;
		this.listener = listener;
		
		setNbCol(0);
		decalY = 5;
		// Room for the detail line and the title, 20 pixels each: with both, the grid starts at y
		// = 45.
		if(itemsFull!=null) decalY += 20;
		if(title!=null) decalY += 20;
	}
	
	public void setNbCol(int col) {
		if(col<1)
			col = getPreferredNumberOfColumns();
		nbCol = col;
		nbLines = (int)Math.ceil((double)items.length / nbCol);
		currentLine = (nbLines-1)/2;
		currentCol = (nbCol-1)/2;
		
		repaint();
	}
	
	public int getMaxNumberOfColumns() {
		int maxWidth=0;
		for(int i=0; i<items.length; i++) {
			if(!bold && PLAIN.stringWidth(items[i]) > maxWidth) maxWidth = PLAIN.stringWidth(items[i]);
			if(bold && BOLD.stringWidth(items[i]) > maxWidth) maxWidth = BOLD.stringWidth(items[i]);
		}
		// Each column needs the widest item plus 2 pixels: a 176-pixel width with a 40-pixel
		// widest item allows 176/42 = 4 columns.
		return getWidth() / (maxWidth+2);
	}
	
	public int getPreferredNumberOfColumns() {
		int preferred;
		// Fixed steps up to 24 items, then the square root (30 items give 5), capped by
		// getMaxNumberOfColumns.
		if(items.length <= 3) preferred = 1;
		else if(items.length <= 6) preferred = 2;
		else if(items.length <= 13) preferred = 3;
		else if(items.length <= 24) preferred = 4;
		else preferred = (int)Math.sqrt(items.length);
		
		int max = getMaxNumberOfColumns();
		return (preferred < max) ? preferred : max;
	}
	
	public boolean fitsOnScreen() {
		return (nbCol <= getMaxNumberOfColumns())
				&& (decalY + nbLines*LINE_HEIGHT < getHeight());
	}
	
	
	public void paint(Graphics g) {
		//Initialisation
		g.setColor(255,255,255);
		int width= getWidth();
		int height = getHeight();
		g.fillRect(0,0, width, height);
		g.setColor(0,0,0);
		g.setFont(BOLD);

		//Affichage de la zone de texte
		if(title!=null)
			g.drawString(title, width/2, 5, Graphics.HCENTER | Graphics.TOP);
		// itemsFull is read at the selected item's index, so it needs an entry for every index of
		// items; it shows that item's longer text.
		if(itemsFull!=null) {
			if(title==null)
				g.drawString(itemsFull[currentLine*nbCol+currentCol], width/2, 5, Graphics.HCENTER | Graphics.TOP);
			else
				g.drawString(itemsFull[currentLine*nbCol+currentCol], width/2, 25, Graphics.HCENTER | Graphics.TOP);
		}
		
		//Affichage des menuItems
		int num = 0;

		for(int y=0; y<nbLines; y++) {
			 for(int x=0; x<nbCol; x++) {
				 //Selection de la police
				 if(num<items.length) {
					 // Cells past the end of items in a partial last row stay blank.
					 if(currentLine==y && currentCol == x) {
						 g.setFont(bold ? BOLD : PLAIN);
						 g.setColor(255,0,0);
					 } else {
						 g.setFont(PLAIN);
						 g.setColor(0,0,0);
					 }
					 
					 g.drawString(items[num], (int)((0.5+x)*width/nbCol), decalY+y*LINE_HEIGHT, Graphics.HCENTER | Graphics.TOP);
					 num++;
				 }
			 }
		}
	}

	protected void keyPressed(int keyCode) {
		int keyAction = getGameAction(keyCode);
		
		//Gestion des deplacements
		if(keyAction==UP) {
			// Adding nbLines before the modulo keeps the line non-negative, and the loop skips
			// blank cells: with 7 items in 3 columns, UP from item 2 tries item 8, then stops on
			// item 5.
			do {
				currentLine = (currentLine-1 + nbLines) % nbLines;
			} while(currentLine*nbCol+currentCol >= items.length);
		}
		if(keyAction==DOWN) {
			do {
				currentLine = (currentLine+1) % nbLines;
			} while(currentLine*nbCol+currentCol >= items.length);
		}

		if(keyAction==LEFT) {
			do {
				currentCol = (currentCol-1 + nbCol) % nbCol;
			} while(currentLine*nbCol+currentCol >= items.length);
		}
		if(keyAction==RIGHT) {
			do {
				currentCol = (currentCol+1) % nbCol;
			} while(currentLine*nbCol+currentCol >= items.length);
		}

		// Gestion FIRE 
		if(keyAction==FIRE) {
			listener.menuItemChoosen(currentLine*nbCol+currentCol);
		}
		
		//Repaint
		repaint();
	}

}
