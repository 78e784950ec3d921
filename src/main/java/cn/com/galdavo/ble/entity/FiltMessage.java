/*
 * Holds one filter record as a mutable bean: a record number, filter code and serial number, a
 * type, an amount of water and a period. Setters store their values unchecked.
 */
package cn.com.galdavo.ble.entity;

public class FiltMessage
{
    private String dataNo;
    private float filtAmountwater;
    /**
     * filtPeriod is a boxed Integer, so it reads back as null until set, and unboxing that null
     * into an int throws NullPointerException. filtAmountwater is a primitive float and reads back
     * as 0 instead.
     */
    private Integer filtPeriod;
    private String filterCode;
    private String filterSerialNumber;
    private String type;
    
    public String getDataNo()
    {
        return this.dataNo;
    }
    
    public float getFiltAmountwater()
    {
        return this.filtAmountwater;
    }
    
    public Integer getFiltPeriod()
    {
        return this.filtPeriod;
    }
    
    public String getFilterCode()
    {
        return this.filterCode;
    }
    
    public String getFilterSerialNumber()
    {
        return this.filterSerialNumber;
    }
    
    public String getType()
    {
        return this.type;
    }
    
    public void setDataNo(String dataNo)
    {
        this.dataNo = dataNo;
    }
    
    public void setFiltAmountwater(float filtAmountwater)
    {
        this.filtAmountwater = filtAmountwater;
    }
    
    public void setFiltPeriod(Integer filtPeriod)
    {
        this.filtPeriod = filtPeriod;
    }
    
    public void setFilterCode(String filterCode)
    {
        this.filterCode = filterCode;
    }
    
    public void setFilterSerialNumber(String filterSerialNumber)
    {
        this.filterSerialNumber = filterSerialNumber;
    }
    
    public void setType(String type)
    {
        this.type = type;
    }
}
