/*
 * Describes one database column as a field whose name, display name, SQL type code and type name
 * are kept as string properties, while precision, scale and nullability are kept in plain fields.
 * Property keys are upper-cased on every read and write, so lookups ignore case. A null value is
 * stored as the marker "@NULL@" and read back as null. assignResultSetMetaData fills all of this
 * from JDBC metadata for one column and maps the java.sql.Types code to a DbFieldType.
 */
package soja.database;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.transfer.Field;
import soja.transfer.config.FieldImpl;

/**
 * <p>Title: JDBC DataPackage</p>
 * <p>Description: JDBC Data Package</p>
 */
public abstract class Column extends FieldImpl
{  
    /**
     * Created on the first setProperty call; the constructor stores the name, so it is non-null
     * once construction ends.
     */
    private Properties key    = null;

    /**
     * Kept outside the properties, so getProperties does not expose precision or scale.
     */
    private int  precision    = 0;
    private int  scale        = 0;
    
    /**
     * Starts true and is changed only by assignResultSetMetaData.
     */
    private boolean isNullable = true;
       
	/**
	 * The property "visible" is stored as the string "true" for every new column.
	 */
	public Column(String name)
	{
		setName(name);
		setProperty("visible", "true");
	}

    public String getName()
    {
        return getProperty("name");
    }

    /**
     * The show name is filled only while it has no value, so setName("ID") then setName("CODE")
     * leaves the show name as "ID".
     */
    public void setName(String newName)
    {
        setProperty("name", newName);
        if (getProperty("showName") == null)
            setProperty("showName", newName);
    }

    /**
     * A missing or empty show name falls back to the column name.
     */
    public String getShowName()
    {
        String ls_ShowName = getProperty("showName");
        if (StringUtils.isEmpty(ls_ShowName))
            ls_ShowName = getName();
        return ls_ShowName;
    }

    public void setShowName(String newName)
    {
        setProperty("showName", newName);
    }

    /**
     * A missing or empty type reads as 0; a stored value that is not a number throws
     * NumberFormatException.
     */
    public int getType()
    {
        String ls_Type = getProperty("type");
        if (StringUtils.isEmpty(ls_Type))
            ls_Type = "0"; //$NON-NLS-1$

        return Integer.parseInt(ls_Type);
    }

    public void setType(int type)
    {
        setProperty("type", String.valueOf(type));
    }

    public String getTypeName()
    {
        return getProperty("typeName");
    }

    public void setTypeName(String typeName)
    {
        setProperty("typeName", typeName);
    }

    /**
     * Returns whether the column allows NULL values.
     * 
     * @return boolean
     */
    public boolean isNullable()
    {
        return isNullable;
    }
  
    /**
     * Because the marker is turned back into null, a property set to null cannot be told apart
     * from one never set.
     */
    public String getProperty(String keyName)
    {
        String ls_Value = null;
        if (key != null)
        {
            ls_Value = key.getProperty(StringUtils.toUpperCase(keyName));
        }

        if (ls_Value != null && ls_Value.equals("@NULL@")) //$NON-NLS-1$
            ls_Value = null;

        return ls_Value;
    }

    public Properties getProperties()
    {
        return key;
    }
    
    public Field setProperty(String keyName, String keyValue)
    {
        if (keyValue == null)
            keyValue = "@NULL@"; //$NON-NLS-1$

        if (key == null)
            key = new Properties();

        key.setProperty(StringUtils.toUpperCase(keyName), keyValue);
        return this;
    }

    public int getScale()
    {                
        return scale;
    }

    public void setScale(int scale)
    {                
        this.scale = scale;
    }

    public int getPrecision()
    {             
        return precision;
    }

    public void setPrecision(int precision)
    {
        this.precision = precision;
    }
    
    /**
     * Reads column index from rsmd; JDBC column indexes start at 1.
     */
    public Column assignResultSetMetaData(ResultSetMetaData rsmd, int index)
    {
        try
        {            
            int li_ColumnType = rsmd.getColumnType(index);
            setType(li_ColumnType);
            setName(rsmd.getColumnName(index));
            setTypeName(rsmd.getColumnTypeName(index));

            // columnNullableUnknown is treated as nullable.
            if (rsmd.isNullable(index) == ResultSetMetaData.columnNoNulls)
                isNullable = false;
            else
                isNullable = true;

            int li_Precision = 0;
            // A failure in getPrecision alone is absorbed and gives 0; other metadata calls are
            // not guarded this way.
            try
            {
                li_Precision = rsmd.getPrecision(index);
            }
            catch (Exception e)
            {
                li_Precision = 0;
            }
            
            setPrecision(li_Precision);
            setScale(rsmd.getScale(index));

            // Convert the column type from java.sql.Types to DbFieldType
            if (li_ColumnType == Types.BLOB)
            {              
                setFieldType(DbFieldType.BLOB);
            }
            else if (li_ColumnType == Types.BOOLEAN)
            {
                setFieldType(DbFieldType.BOOLEAN);
            }
            else if (li_ColumnType == Types.BIT)
            {
                // BIT maps to BYTE, not BOOLEAN.
                setFieldType(DbFieldType.BYTE);
            }
            else if (li_ColumnType == Types.CLOB)
            {
                setFieldType(DbFieldType.CLOB);
            }
            else if (li_ColumnType == Types.DATE || 
                    li_ColumnType == Types.TIME || 
                    li_ColumnType == Types.TIMESTAMP)
            {
                setFieldType(DbFieldType.DATE);
            }
            else if (li_ColumnType == Types.NUMERIC ||
                    li_ColumnType == Types.DECIMAL ||
                    li_ColumnType == Types.REAL || 
                    li_ColumnType == Types.FLOAT ||
                    li_ColumnType == Types.DOUBLE)
            {
                // All these codes map to DOUBLE regardless of scale, so NUMERIC(10,0) is also
                // DOUBLE.
                setFieldType(DbFieldType.DOUBLE);
            }
            else if (li_ColumnType == Types.INTEGER || 
                    li_ColumnType == Types.SMALLINT)
            {
                setFieldType(DbFieldType.INT);
            }
            else if (li_ColumnType == Types.CHAR || 
                    li_ColumnType == Types.VARCHAR)
            {
                setFieldType(DbFieldType.STRING);
            }
            else
                setFieldType(DbFieldType.STRING);
        }
        catch (SQLException e)
        {
            // The exception is logged at warning level and not rethrown, so the caller still gets
            // this column back.
            SojaLog.log(SojaLevel.WARNING, e);
        }

        return this;
    }
    
}
