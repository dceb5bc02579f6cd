/*
 * Holds the static lookup that ties each energy source name to its magnitude labels and maps each
 * label to one of six input form kinds. The map is filled once in the static initializer.
 * EnergySourceDetail reads the map to build its rows, and getFormType decides which form layout a
 * row's dialog shows.
 */
package com.beldeno.android.ergonomics.energy;

import java.util.HashMap;

public class MagnitudeManager {
	
	//TODO: Finish this later...

	public final static HashMap<String,String[]> map = new HashMap<String,String[]>();

	/*
	 * Constant for magnitudes
	 */
	//Forms
	public final static String Details = "Details";
	
	/**
	 * Form kinds used as switch case labels in EnergySourceDetail; each needs a distinct value.
	 */
	public final static int NUMERIC = 0;
	public final static int DECIMAL = 1;
	public final static int PRESSURE_UOM = 2;
	public final static int TEMP_UOM = 3;
	public final static int RANGE_1_3 = 4;
	public final static int STRING = 5;



	//All magnitudes
	public final static String Amps = "Amps";
	public final static String Volts = "Volts";
	public final static String Phase = "#Phase";

	public final static String AC_DC_PH = "AC DC PH";

	public final static String PSI = "PSI";
	public final static String PSIType = "PSI Type";
	public final static String GasType = "Gas Type";
	public final static String Source = "Source";

	public final static String Temp = "Temp";
	public final static String TempType = "Temp Type";

	/**
	 * The label text is Hg followed by a double-quote character.
	 */
	public final static String Hg = "Hg\"";

	public final static String Volume = "Volume";
	public final static String Fuel = "Fuel";



	static {
		MagnitudeManager.map.put("ELECTRICITY - Main Power", new String[] {Amps, Volts, Phase} );
		MagnitudeManager.map.put("ELECTRICITY - Secondary Control Circuit", new String[] {Amps, Volts, Phase});
		MagnitudeManager.map.put("BATT/SOLAR/ALT POWER", new String[] {Amps, Volts, AC_DC_PH});
		MagnitudeManager.map.put("COMPRESSED AIR/GASES", new String[] {PSI, PSIType, GasType});
		MagnitudeManager.map.put("STEAM/CONDENSATE", new String[] {PSI, PSIType, Source});
		MagnitudeManager.map.put("FLUID UNDER PRESSURE", new String[] {PSI, PSIType, Source});
		MagnitudeManager.map.put("HEAT/COLD", new String[] {Temp, TempType, Source});
		MagnitudeManager.map.put("VACUUM CHAMBER/PIPING", new String[] {Hg,Source});
		MagnitudeManager.map.put("FUEL(S) - SOLID/LIQUID/GAS", new String[] {Volume,Fuel});
		MagnitudeManager.map.put("ROTATING WHEEL/FAN/DRIVE", new String[] {Details});
		MagnitudeManager.map.put("SUSPENDED WEIGHT", new String[] {Details});
		MagnitudeManager.map.put("MECHANICAL OTHER", new String[] {Details});
		
	}
	
	/**
	 * Matches a label exactly and with case: "PSI" gives NUMERIC and "PSI Type" gives
	 * PRESSURE_UOM. Any label not listed, such as "Source", falls to STRING, and a null argument
	 * throws NullPointerException.
	 */
	public static int getFormType(String type){
		if( type.equals(Amps) || type.equals(Volts)){
			return DECIMAL;
		}else if(type.equals(PSI) || type.equals(Temp)){
			return NUMERIC;
		}else if(type.equals(PSIType)){
			return PRESSURE_UOM;
		}else if(type.equals(TempType)){
			return TEMP_UOM;
		}else if(type.equals(Phase)){
			return RANGE_1_3;
		}else{
			//OTHERS, AC_DC_PH, GasType, Source, Hg, Volume, Fuel, Details
			return STRING;
		}
	}
	
	
}
