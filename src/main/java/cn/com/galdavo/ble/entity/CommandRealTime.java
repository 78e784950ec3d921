/*
 * Holds one real-time status reading as a plain mutable bean: String flags for command, cache,
 * certification, run, work, timer and warning states, ints for the flow and life of five filter
 * cells and for the two TDS readings, and String temperatures. A filler sets each field through
 * its setter and readers get the values back unchanged. The only logic is in getLifes and
 * getMinLife, which read the five life fields in cell order 1 to 5.
 */
package cn.com.galdavo.ble.entity;

import android.util.Log;

public class CommandRealTime
{
    /**
     * String fields start as null and int fields as 0 until their setters run. No setter checks or
     * converts its argument, so getters return exactly the form the filler passed in.
     */
    private String cacheState;// 缓存send指令状态
    private String certificationState1;// 用户认证状态1
    private String certificationState2;// 用户认证状态2
    private String command;// 命令类型
    private String common1;// 保留
    
    private String common2;// 保留
    private String common3;// 保留
    private String common4;// 保留
    private String common5;// 保留
    



	private String common6;// 保留
    private String common7;// 保留
    /**
     * The desalination rate is kept as a String and is not computed from waterTDS and outTDS here.
     * Whatever value is set is returned unchanged.
     */
    private String desaltRate;// 脱盐率
    /**
     * Flow and life are held per filter cell, numbered 1 to 5, with no range check. A life
     * percentage below 0 or above 100 is stored as given.
     */
    private int flow1;// 滤芯cell1的流量
    
    private int flow2;// 滤芯cell2的流量
    private int flow3;// 滤芯cell3的流量
    private int flow4;// 滤芯cell4的流量
    private int flow5;// 滤芯cell5的流量
    private int life1;// 滤芯cell1的寿命百分比
    private int life2;// 滤芯cell2的寿命百分比
    private int life3;// 滤芯cell3的寿命百分比
    private int life4;// 滤芯cell4的寿命百分比
    private int life5;// 滤芯cell5的寿命百分比
    /**
     * TDS readings are plain ints with no range check. A reading that was never set reads back as
     * 0.
     */
    private int outTDS;// 出水TDS值
    
    /**
     * Held as the raw four-digit String. This class never separates the decimal digit, so any
     * numeric conversion is up to the reader.
     */
    private String outTemp;// 出水温度, 前三位是整数位, 后一位是浮点位, 共4位整形
    private String runState;// 运行状态标志
    private String timingState;// 定时器状态
    private String warnState1;// 警告状态1
    private String warnState2;// 警告状态2
    private int waterTDS;// 进水TDS值
    private String waterTemp;// 进水温度, 前三位是整数位, 后一位是浮点位，共4位整形
    private String workModel;// 工作模式标志
    private String workState;// 制水状态位

    public String getCacheState()
    {
        return this.cacheState;
    }

    public String getCertificationState1()
    {
        return this.certificationState1;
    }

    public String getCertificationState2()
    {
        return this.certificationState2;
    }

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
    
    public String getCommon7()
    {
        return this.common7;
    }

    public String getDesaltRate()
    {
        return this.desaltRate;
    }

    public int getFlow1()
    {
        return this.flow1;
    }

    public int getFlow2()
    {
        return this.flow2;
    }

    public int getFlow3()
    {
        return this.flow3;
    }
    
    public int getFlow4()
    {
        return this.flow4;
    }
    
    public int getFlow5()
    {
        return this.flow5;
    }
    
    // 获取滤芯life1
    public int getLife1()
    {
        return this.life1;
    }
    
    public int getLife2()
    {
        return this.life2;
    }
    
    public int getLife3()
    {
        return this.life3;
    }
    
    public int getLife4()
    {
        return this.life4;
    }
    
    public int getLife5()
    {
        return this.life5;
    }
    
    // 滤芯life数组
    public int[] getLifes()
    {
        // Builds a fresh array on each call, with index 0 holding life1 up to index 4 holding
        // life5. Changing the returned entries does not touch the stored fields.
        int[] lifes =
            {this.life1, this.life2, this.life3, this.life4, this.life5};
        return lifes;
    }
    
    // 获取滤芯life数组中最小值
    public int getMinLife()
    {
        // Seeds the minimum with life1, then scans all five values, life1 included, keeping the
        // smallest. For lives 80, 45, 90, 45, 60 it returns 45. A life that was never set counts
        // as 0 and pulls the result to 0.
        int lifeMin = this.life1;
        int[] lifes =
            {this.life1, this.life2, this.life3, this.life4, this.life5};
        for (int i = 0; i < lifes.length; i++)
        {
            // The strict comparison keeps the first of two equal minimums, which leaves the
            // returned number the same.
            if (lifeMin > lifes[i])
            {
                lifeMin = lifes[i];
            }
            // Logs every life value at error level under tag 0612$, whether or not it is the
            // minimum. Each call therefore writes five log lines.
            Log.e("0612$", "life( " + i + ")" + lifes[i]);
        }
        return lifeMin;
    }
    
    public int getOutTDS()
    {
        return this.outTDS;
    }

    public String getOutTemp()
    {
        return this.outTemp;
    }

    public String getRunState()
    {
        return this.runState;
    }

    public String getTimingState()
    {
        return timingState;
    }

    public String getWarnState1()
    {
        return this.warnState1;
    }

    public String getWarnState2()
    {
        return this.warnState2;
    }

    public int getWaterTDS()
    {
        return this.waterTDS;
    }

    public String getWaterTemp()
    {
        return this.waterTemp;
    }

    public String getWorkModel()
    {
        return this.workModel;
    }

    public String getWorkState()
    {
        return this.workState;
    }

    public void setCacheState(String cacheState)
    {
        this.cacheState = cacheState;
    }

    public void setCertificationState1(String certificationState1)
    {
        this.certificationState1 = certificationState1;
    }

    public void setCertificationState2(String certificationState2)
    {
        this.certificationState2 = certificationState2;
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
    
    public void setCommon7(String common7)
    {
        this.common7 = common7;
    }


    public void setDesaltRate(String desaltRate)
    {
        this.desaltRate = desaltRate;
    }

    public void setFlow1(int flow1)
    {
        this.flow1 = flow1;
    }

    public void setFlow2(int flow2)
    {
        this.flow2 = flow2;
    }

    public void setFlow3(int flow3)
    {
        this.flow3 = flow3;
    }

    public void setFlow4(int flow4)
    {
        this.flow4 = flow4;
    }

    public void setFlow5(int flow5)
    {
        this.flow5 = flow5;
    }

    public void setLife1(int life1)
    {
        this.life1 = life1;
    }

    public void setLife2(int life2)
    {
        this.life2 = life2;
    }

    public void setLife3(int life3)
    {
        this.life3 = life3;
    }

    public void setLife4(int life4)
    {
        this.life4 = life4;
    }

    public void setLife5(int life5)
    {
        this.life5 = life5;
    }

    public void setOutTDS(int outTDS)
    {
        this.outTDS = outTDS;
    }

    public void setOutTemp(String outTemp)
    {
        this.outTemp = outTemp;
    }

    public void setRunState(String runState)
    {
        this.runState = runState;
    }

    public void setTimingState(String timing_state) {
        this.timingState = timing_state;
    }
    
    public void setWarnState1(String warnState1)
    {
        this.warnState1 = warnState1;
    }

    public void setWarnState2(String warnState2)
    {
        this.warnState2 = warnState2;
    }

    public void setWaterTDS(int waterTDS)
    {
        this.waterTDS = waterTDS;
    }

    public void setWaterTemp(String waterTemp)
    {
        this.waterTemp = waterTemp;
    }

    public void setWorkModel(String workModel)
    {
        this.workModel = workModel;
    }

    public void setWorkState(String workState)
    {
        this.workState = workState;
    }
}
