/*
 * Holds the reply to the certification command byte by byte. Each field is hex text that is filled
 * through its own setter, and outside code can read back only the result and the first four code
 * fields.
 */
package cn.com.galdavo.ble.entity;

/**
 * 认证指令(0x14)返回数据，各字段为一字节的十六进制文本
 */
public class CommandCertification {

    /**
     * The fields are plain strings, so one that was never set stays null. Nothing here checks
     * their length or whether they hold hex digits.
     */
    private String common1, common2, common3, common4, common5, common6, common7;
    private String sendType;// 发送类型
    private String sequence;// 序列号
    private String param1, param2, state;
    /**
     * Because the result is text, success means equals("00"), not a numeric zero check; null means
     * the reply never set it.
     */
    private String result;// 认证结果，00 为成功
    private String code1, code2, code3, code4, code5, code6, code7, code8;
    private String command;

    /**
     * Reads are limited to result and code1 through code4. The other fields have setters only.
     */
    public String getResult() { return result; }
    public String getCode1() { return code1; }
    public String getCode2() { return code2; }
    public String getCode3() { return code3; }
    public String getCode4() { return code4; }

    public void setCommon1(String common1) { this.common1 = common1; }
    public void setCommon2(String common2) { this.common2 = common2; }
    public void setCommon3(String common3) { this.common3 = common3; }
    public void setCommon4(String common4) { this.common4 = common4; }
    public void setCommon5(String common5) { this.common5 = common5; }
    public void setCommon6(String common6) { this.common6 = common6; }
    public void setCommon7(String common7) { this.common7 = common7; }
    public void setSendType(String sendType) { this.sendType = sendType; }
    public void setSequence(String sequence) { this.sequence = sequence; }
    public void setParam1(String param1) { this.param1 = param1; }
    public void setParam2(String param2) { this.param2 = param2; }
    public void setState(String state) { this.state = state; }
    public void setResult(String result) { this.result = result; }
    public void setCode1(String code1) { this.code1 = code1; }
    public void setCode2(String code2) { this.code2 = code2; }
    public void setCode3(String code3) { this.code3 = code3; }
    public void setCode4(String code4) { this.code4 = code4; }
    public void setCode5(String code5) { this.code5 = code5; }
    public void setCode6(String code6) { this.code6 = code6; }
    public void setCode7(String code7) { this.code7 = code7; }
    public void setCode8(String code8) { this.code8 = code8; }
    public void setCommand(String command) { this.command = command; }
}
