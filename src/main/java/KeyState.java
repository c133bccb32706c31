/**
 * 
 * <p>This class is truly not much more than a structure, an aggregation of variables dedicated to a single purpose</p>
 */
public final class KeyState
{
	boolean upKey;
	boolean downKey;
	boolean leftKey;
	boolean rightKey;
	
	boolean softKeyLeft;
	boolean softKeyRight;
	
	boolean fireKey;
	
	/**
	 * One flag per keypad digit, indexed 0 to 9; GameCanvas sets and clears them from key codes 48
	 * to 57.
	 */
	boolean[] digitKeys;
	
	public KeyState()
	{
		upKey = false;
		downKey = false;
		leftKey = false;
		rightKey = false;
		softKeyLeft = false;
		softKeyRight = false;
		fireKey = false;
		
		digitKeys = new boolean[10];
		
		for (int i=0;i<10;i++)
			digitKeys[i] = false;
	}
}
