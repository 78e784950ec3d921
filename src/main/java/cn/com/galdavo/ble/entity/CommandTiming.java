/*
 * Holds the fields of one timer command as a plain mutable bean: command and send type, a sequence
 * number, a status flag, a date and time, a parameter and reserved slots. Every field except year
 * is a String, so callers convert hour, minutes, day and the rest themselves. Nothing here
 * validates, parses or links the fields, and values read back exactly as set.
 */
package cn.com.galdavo.ble.entity;

public class CommandTiming
{
    private String command;
    private String common1;
    private String common2;
    private String common3;// 保留
    private String common4;// 保留
    private String common5;// 保留
    private String common6;// 保留
    /**
     * Date and time parts are separate Strings with no range check, so a value such as 25 for hour
     * is stored as given. Parts that were never set read back as null.
     */
    private String day;// 日
    private String hour;// 定时器小时值
    private String minutes;// 分钟
    private String month;// 月
    /**
     * parament is a free String passed through its setter and getter with no meaning attached in
     * this class.
     */
    private String parament;
    private String result;// 状态标志位
    private String second;// 秒
    private String sendType;// 发送类型
    /**
     * The sequence number is a String here, while CommandWarn holds its sequen as an int, so
     * moving it between the two needs a conversion.
     */
    private String sequen;// 序列号
    /**
     * Only year is an int, so an unset year reads back as 0 rather than null, unlike the other
     * date parts.
     */
    private int year;// 年

    public String getCommand()
    {
        return this.command;
    }

    public String getCommon1()
    {
        return this.common1;
    }

    public String getCommon2()
    {
        return this.common2;
    }

    public String getCommon3()
    {
        return this.common3;
    }

    public String getCommon4()
    {
        return this.common4;
    }

    public String getCommon5()
    {
        return this.common5;
    }

    public String getCommon6()
    {
        return this.common6;
    }

    public String getDay()
    {
        return this.day;
    }

    public String getHour()
    {
        return this.hour;
    }

    public String getMinutes()
    {
        return this.minutes;
    }

    public String getMonth()
    {
        return this.month;
    }

    public String getParament()
    {
        return this.parament;
    }

    public String getResult()
    {
        return this.result;
    }

    public String getSecond()
    {
        return this.second;
    }

    public String getSendType()
    {
        return sendType;
    }

    public String getSequen()
    {
        return this.sequen;
    }

    public int getYear()
    {
        return this.year;
    }

    public void setCommand(String command)
    {
        this.command = command;
    }

    public void setCommon1(String common1)
    {
        this.common1 = common1;
    }

    public void setCommon2(String common2)
    {
        this.common2 = common2;
    }

    public void setCommon3(String common3)
    {
        this.common3 = common3;
    }

    public void setCommon4(String common4)
    {
        this.common4 = common4;
    }

    public void setCommon5(String common5)
    {
        this.common5 = common5;
    }

    public void setCommon6(String common6)
    {
        this.common6 = common6;
    }

    public void setDay(String day)
    {
        this.day = day;
    }

    public void setHour(String hour)
    {
        this.hour = hour;
    }

    public void setMinutes(String minutes)
    {
        this.minutes = minutes;
    }

    public void setMonth(String month)
    {
        this.month = month;
    }

    public void setParament(String parament)
    {
        this.parament = parament;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

    public void setSecond(String second)
    {
        this.second = second;
    }

    public void setSendType(String sendType)
    {
        this.sendType = sendType;
    }

    public void setSequen(String sequen)
    {
        this.sequen = sequen;
    }

    public void setYear(int year)
    {
        this.year = year;
    }
}
