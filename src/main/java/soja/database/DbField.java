package soja.database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.sql.Timestamp;

import soja.base.StringUtils;

/**
 * RDBMS Column Attribute
 * 
 */
public class DbField
{

    /**
     * At most one of dt_field_value and ts_field_value is non-null, because each date setter
     * clears the other.
     */
    private Date dt_field_value        = null;

    private Timestamp ts_field_value   = null;
    private Double d_field_value       = null;

    private String s_field_value;
    private String field_name;
    private String field_alias;
    private DbFieldType field_type;
    /**
     * Comparison operator, "=" unless set otherwise.
     */
    private String operater            = "=";    
    /**
     * The string, int and stream setters all write this one array, so whichever ran last
     * determines the value.
     */
    private byte[] field_byte;    
    
    private InputStream field_stream;
    private int stream_length;

    /**
     * Primary constructor
     * 
     */
    public DbField()
    {

    }

    /**
     * Copy constructor
     * 
     * @param dbField
     */
    public DbField(DbField dbField)
    {
        // Shallow copy: the byte array and the stream are shared with the source, so changing the
        // array's contents affects both objects.
        this.field_name = dbField.field_name;
        this.field_alias = dbField.field_alias;
        this.s_field_value = dbField.s_field_value;
        this.dt_field_value = dbField.dt_field_value;
        this.ts_field_value = dbField.ts_field_value;
        this.d_field_value = dbField.d_field_value;
        this.field_stream = dbField.field_stream;
        this.field_type = dbField.field_type;
        this.stream_length = dbField.stream_length;
        this.operater = dbField.operater;
        this.field_byte = dbField.field_byte;
    }
    
    /**
     * Get field value
     * 
     * @return String
     */
    public String getFieldValue()
    {
        String s = null;
        try
        {
            // Decodes with the platform default charset, matching setFieldValue(String). If no
            // bytes are set, the exception is caught and null is returned.
            s = new String(this.field_byte);
        }
        catch(Exception e)
        {
            s = null;
        }
        
        return s;
    }

    /**
     * Get field date value
     * 
     * @return Date
     */
    public Date getFieldDateValue()
    {
        return this.dt_field_value;
    }

    /**
     * Get field timestamp value
     * 
     * @return Timestamp
     */
    public Timestamp getFieldTimestampValue()
    {
        return this.ts_field_value;
    }
    
    /**
     * Get field double value
     * 
     * @return Double
     */
    public Double getFieldDoubleValue()
    {
        return d_field_value;
    }

    /**
     * Set field value
     * 
     * @param value
     *                String field value
     */
    public void setFieldValue(String value)
    {
        try
        {
            // Encodes with the platform default charset. A null value is caught and stored as an
            // empty array, so it reads back as "" rather than null.
            this.field_byte = value.getBytes();
        }
        catch(Exception e)
        {
            this.field_byte = new byte[0];
        }
    }

    public void setFieldValue(int value)
    {
        try
        {
            // Stored as decimal text; for example, 42 becomes the two bytes of "42".
            this.field_byte = String.valueOf(value).getBytes();
        }
        catch(Exception e)
        {
            this.field_byte = new byte[0];
        }
    }
    
    /**
     * Set field
     * 
     * @param value
     *                Date field value
     */
    public void setFieldValue(Date value)
    {
        ts_field_value = null;
        dt_field_value = value;
    }

    /**
     * Set field value
     * 
     * @param value
     *                Timestamp field value
     */
    public void setFieldValue(Timestamp value)
    {
        dt_field_value = null;
        ts_field_value = value;
    }
    
    /**
     * Set field value
     * 
     * @param value
     *                Double field value
     */
    public void setFieldValue(Double value)
    {
        this.d_field_value = value;
    }

    /**
     * Get field stream
     * 
     * @return InputStream
     */
    public InputStream getFieldStream()
    {
        ByteArrayInputStream stream = null;
        try
        {
            // Each call returns a fresh stream over the same array. If no bytes are set, it
            // returns null.
            stream = new ByteArrayInputStream(this.field_byte);
        }
        catch(Exception e)
        {
            stream = null;
        }
        
        return stream;
    }

    /**
     * Set field stream
     * 
     * @param value
     *                InputStream field value
     */
    public void setFieldStream(InputStream value)
    {
        // Reads the whole stream in 4096-byte chunks until read returns -1 or 0. The stream is not
        // closed here, so the caller still owns it. A null stream throws NullPointerException,
        // which is not caught.
        byte[] buffer = new byte[4096];
        int length;
        this.stream_length = 0;
        
        try
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            while(true)
            {
                length = value.read(buffer);
                if (length <= 0)
                    break;
                
                os.write(buffer, 0, length);
                // Counts the bytes read; for example, a 5000-byte stream may arrive as 4096 and
                // then 904.
                this.stream_length = this.stream_length + length;
            }
            
            this.field_byte = os.toByteArray();
        }
        catch(IOException e)
        {
            // On a read failure, the bytes collected so far are discarded.
            this.field_byte = new byte[0];
            this.stream_length = 0;
        }
    }
    
    /**
     * Get the field name
     * 
     * @return String
     */
    public String getFieldName()
    {
        return field_name;
    }

    /**
     * Set field name
     * 
     * @param newString
     */
    public void setFieldName(String newString)
    {
        field_name = newString;
        // The alias defaults to the name only while no alias is set.
        if (field_alias == null)
        {
            setFieldAlias(newString);
        }
    }

    /**
     * Gets field_name alias
     * 
     * @return String
     */
    public String getFieldAlias()
    {
        return field_alias;
    }

    /**
     * Set field_name alias
     * 
     * @param newString
     */
    public void setFieldAlias(String newString)
    {
        // Stored trimmed and upper-cased; for example, " id " becomes "ID".
        field_alias = StringUtils.toUpperCase(StringUtils.trim(newString));
    }

    /**
     * Get the DbFieldType
     * 
     * @return DbFieldType
     */
    public DbFieldType getFieldType()
    {
        return field_type;
    }
    
    /**
     * Get the stream length
     * 
     * @return int
     */
    public int getStreamLength()
    {
        return stream_length;
    }

    /**
     * Set DbFieldType
     * 
     * @param newDbFieldType
     */
    public void setFieldType(DbFieldType newDbFieldType)
    {
        field_type = newDbFieldType;
    }

    /**
     * Get operater
     * 
     * @return String
     */
    public String getOperater()
    {
        return operater;
    }

    /**
     * Set operater
     * 
     * @param newString
     */
    public void setOperater(String newString)
    {
        operater = newString;
    }
    
    /**
     * Get the field value as byte
     * 
     * @return byte[]
     */
    public byte[] getFieldByte()
    {
        return field_byte;
    }    
    
    /**
     * Set the field value byte
     * 
     * @param field_byte
     */
    public void setFieldByte(byte[] field_byte)
    {
        this.field_byte = field_byte;
    }    
    
    public String toString()
    {
        return field_name;
    }    
}
