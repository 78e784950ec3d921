package cn.com.galdavo.ble.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The frame rules that every purifier conversation rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CodecTest {

	@Test
	public void crcOfTheStandardCheckInput() {
		// CRC-16/X-25 of "123456789" is 0x906E.
		assertEquals("906E", HexUtil.crc16Hex("123456789".getBytes()));
	}

	@Test
	public void frameBuiltByCommandBuilderIsReassembledAndParsed() {
		byte[] frame = CommandBuilder.buildTimeCommand("20261216104500");
		assertEquals("FE01", HexUtil.bytesToHex(frame, 2));

		// The device's reply arrives in 20-byte notifications, as BleController passes them on.
		List<byte[]> results = new ArrayList<>();
		PacketAssembler assembler = new PacketAssembler();
		assembler.setCallback((done, data) -> results.add(data));
		for (int i = 0; i < frame.length; i += 20) {
			byte[] chunk = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20));
			assembler.receivePacket(chunk, chunk.length, "AA:BB:CC:DD:EE:FF");
		}
		assertEquals(1, results.size());
		assertArrayEquals(frame, results.get(0));

		PacketParser parser = new PacketParser(results.get(0), frame.length);
		assertEquals(0x12, parser.getDataType());
		assertEquals("07EA0C100A2D0000", HexUtil.bytesToHex(parser.getPayload(), parser.getPayload().length));
		assertFalse(parser.isCrcError());
	}

	@Test
	public void framesWithoutPayloadOrWithASettingTypeAreWholeBytes() {
		// the frame's own length byte and the data length match what is sent, so the purifier accepts it
		for (byte[] frame : new byte[][] {CommandBuilder.buildRequestCommand(), CommandBuilder.buildSetCommand(5, "0064"),
				CommandBuilder.buildConfigCommand(1, "00")}) {
			assertEquals(frame.length, frame[3]);
			assertEquals(frame.length - 15, frame[11]);
			assertFalse(new PacketParser(frame, frame.length).isCrcError());
		}
	}

	@Test
	public void frameWithABadCrcIsFlagged() {
		byte[] frame = CommandBuilder.encodeFrame("12", "07EA0C100A2D0000");
		String hex = HexUtil.bytesToHex(frame, frame.length);
		// Replace the payload's first character inside the Base64 text: "A" becomes "B" and any other becomes "A" (same length).
		byte[] data = new byte[frame[11] - 4];
		System.arraycopy(frame, 16, data, 0, data.length);
		String text = new String(data);
		String bad = (text.charAt(0) == 'A' ? "B" : "A") + text.substring(1);
		System.arraycopy(bad.getBytes(), 0, frame, 16, data.length);
		assertTrue(new PacketParser(frame, frame.length).isCrcError());
		assertFalse(new PacketParser(HexUtil.hexToBytes(hex), frame.length).isCrcError());
	}

	@Test
	public void scanFilterFindsTheServiceInAnAdvertisement() {
		// flags, then the 16-bit service list with FFF0 (little endian)
		assertTrue(HexUtil.containsServiceUuid(HexUtil.hexToBytes("0201060303F0FF")));
		assertFalse(HexUtil.containsServiceUuid(HexUtil.hexToBytes("0201060303F1FF")));
	}
}
