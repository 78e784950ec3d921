/*
 * Holds one fault report as a mutable bean: command and send type, a sequence number, a fault code
 * and level, a history record count, a timestamp split into year, month, day, hour, minute and
 * second, and reserved String slots. Numeric fields default to 0 and Strings to null until set.
 * Setters store their arguments with no range or consistency checks, so the object returns exactly
 * what its filler wrote.
 */
package cn.com.galdavo.ble.entity;

public class CommandWarn
{
    /**
     * Code and level are plain ints. This class gives no meaning to particular values and does not
     * check one against the other.
     */
    private int code;// 故障码
    private String command;// 命令类型
    /**
     * Reserved slots are Strings that only pass through their getters and setters.
     */
    private String common1;// 保留
    private String common10;// 保留
    private String common2;// 保留
    private String common3;// 保留
    private String common4;// 保留
    private String common5;// 保留
    private String common7;// 保留
    private String common8;// 保留
    private String common9;// 保留
    /**
     * The timestamp parts are separate ints rather than one date value, so no calendar check
     * applies. Month 13 or day 0 would be stored and returned unchanged. An unset timestamp reads
     * back as all zeros.
     */
    private int day;// 系统时间中的日
    private int hour;// 系统时间中的小时
    private int level;// 故障等级
    private int minute;// 系统时间中的分钟
    private int month;// 系统时间中的月份
    /**
     * number is independent of sequen and code, and nothing here counts or increments it.
     */
    private int number;// 历史故障记录
    private int second;// 系统时间中的秒
    private String sendType;// 发送类型
    /**
     * Unlike CommandTiming, the sequence number here is an int, so an unset value reads back as 0.
     */
    private int sequen;// 序列号
    private int year;// 系统时间中的年

    public int getCode()
    {
        return this.code;
    }

    public String getCommand()
    {
        return this.command;
    }

    public String getCommon1()
    {
        return this.common1;
    }

    public String getCommon10()
    {
        return this.common10;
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

    public String getCommon7()
    {
        return this.common7;
    }

    public String getCommon8()
    {
        return this.common8;
    }

    public String getCommon9()
    {
        return this.common9;
    }

    public int getDay()
    {
        return this.day;
    }

    public int getHour()
    {
        return this.hour;
    }

    public int getLevel()
    {
        return this.level;
    }

    public int getMinute()
    {
        return this.minute;
    }

    public int getMonth()
    {
        return this.month;
    }

    public int getNumber()
    {
        return this.number;
    }

    public int getSecond()
    {
        return this.second;
    }

    public String getSendType()
    {
        return sendType;
    }

    public int getSequen()
    {
        return this.sequen;
    }

    public int getYear()
    {
        return this.year;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setCommand(String command)
    {
        this.command = command;
    }

    public void setCommon1(String common1)
    {
        this.common1 = common1;
    }

    public void setCommon10(String common10)
    {
        this.common10 = common10;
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

    public void setCommon7(String common7)
    {
        this.common7 = common7;
    }

    public void setCommon8(String common8)
    {
        this.common8 = common8;
    }

    public void setCommon9(String common9)
    {
        this.common9 = common9;
    }

    public void setDay(int day)
    {
        this.day = day;
    }

    public void setHour(int hour)
    {
        this.hour = hour;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setMinute(int minute)
    {
        this.minute = minute;
    }

    public void setMonth(int month)
    {
        this.month = month;
    }

    public void setNumber(int number)
    {
        this.number = number;
    }

    public void setSecond(int second)
    {
        this.second = second;
    }

    public void setSendType(String sendType)
    {
        this.sendType = sendType;
    }

    public void setSequen(int sequen)
    {
        this.sequen = sequen;
    }

    public void setYear(int year)
    {
        this.year = year;
    }
}
