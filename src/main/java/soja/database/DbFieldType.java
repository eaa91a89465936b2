/*
 * Defines a fixed set of eight field kinds as shared constants, each with a numeric value and a
 * display name. parse turns a name back into its constant, and equals compares the numeric values.
 */
package soja.database;

/**
 * <p>Title: SOJA Database</p>
 * <p>Description: SOJA Database</p>
 * 
 */
public class DbFieldType
{

    public static final DbFieldType DATE=new DbFieldType(1, "Date"); //$NON-NLS-1$
    public static final DbFieldType INT=new DbFieldType(2, "Int"); //$NON-NLS-1$
    public static final DbFieldType DOUBLE=new DbFieldType(3, "Double"); //$NON-NLS-1$
    public static final DbFieldType STRING=new DbFieldType(4, "String"); //$NON-NLS-1$
    public static final DbFieldType BLOB=new DbFieldType(5, "Blob"); //$NON-NLS-1$
    public static final DbFieldType CLOB=new DbFieldType(6, "Clob"); //$NON-NLS-1$
    public static final DbFieldType BYTE=new DbFieldType(7, "Byte"); //$NON-NLS-1$
    public static final DbFieldType BOOLEAN=new DbFieldType(8, "Boolean"); //$NON-NLS-1$
    
	private int value=0;
	private String name=null;

	protected DbFieldType(int value, String name)
	{
		this.value=value;
		this.name=name;
	}

	/**
	 * Gets name
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	public static DbFieldType parse(String name)
	{
		// Names are matched without regard to case, so "double" gives DOUBLE, while an unknown
		// name or null gives null.
		return BLOB.getName().equalsIgnoreCase(name)? BLOB: BYTE.getName().equalsIgnoreCase(name)? BYTE: 
            CLOB.getName().equalsIgnoreCase(name)? CLOB: DATE.getName().equalsIgnoreCase(name)? DATE: 
                DOUBLE.getName().equalsIgnoreCase(name)? DOUBLE:INT.getName().equalsIgnoreCase(name)? INT: 
                    STRING.getName().equalsIgnoreCase(name)? STRING: BOOLEAN.getName().equalsIgnoreCase(name)? BOOLEAN:null;
	}

    /**
     * Get the DbFieldType's value
     * 
     * @return int
     */
    private int getValue()
    {
        return value;
    }
    
	/**
	 * Because the parameter is a DbFieldType, this overloads rather than overrides Object.equals,
	 * so calls typed as Object use identity comparison.
	 */
	public boolean equals(DbFieldType dbDbFieldType)
	{
		return dbDbFieldType != null && this.value == dbDbFieldType.getValue();
	}
}
