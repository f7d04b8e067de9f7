package eltabex.io.fds.v6.parsers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.CustomFDSProps;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import thunderheadeng.units.UnitDouble;

public class ReactionParser extends AFDS6Parser
{
	// Initialize fields
	private Map< FDSParseRecord , Reaction > reactionsByRecord = new HashMap<>();
	
	// Constructors
	public ReactionParser( FDS6ParsingInfo parsingInfo )
	{
		super( parsingInfo );
	}
	
	// Implement parser interface
	@Override
	public void getRecordTypes ( Set< String > types )
	{
		types.add( "REAC" );	
	}

	@Override
	public void getUnsupportedFields ( String s , Map< String , String > m )
	{
		m.put( "EQUATION" , "UNSUPPORTED" );
		m.put( "FUEL_RADCAL_ID" , "UNSUPPORTED" );
		m.put( "HRRPUA_SHEET" , "FDS Version 6.3" );
		m.put( "HRRPUV_AVERAGE" , "FDS Version 6.3" );
		m.put( "A" , "UNSUPPORTED" );
		m.put( "E" , "UNSUPPORTED" );
		m.put( "N_S" , "UNSUPPORTED" );
		m.put( "SPEC_ID_N_S" , "UNSUPPORTED" );
		m.put( "N_T" , "UNSUPPORTED" );
		m.put( "CHECK_ATOM_BALANCE" , "UNSUPPORTED" );
		m.put( "REAC_ATOM_ERROR" , "UNSUPPORTED" );
		m.put( "REAC_MASS_ERROR" , "UNSUPPORTED" );
	}

	@Override
	public boolean process ( FDSParseRecord r ) throws FDSRecordFormatException
	{
		// Get the reaction name.
		final String id = parseName( r , "ID" , Reaction.class );
		
		// Create the reaction
		Reaction obj = new Reaction( id , false , Reaction.ReacType.SIMPLE );
		
		// Set the FYI field
		obj.setFYI( r.getString( "FYI" , false ) );
		
		// Attempt to parse custom FDS properties
		parseCustomFDSProps( obj , r );
		
		// Parse the fuel specification
		parseFuel( r , obj );
		
		// Parse suppression properties
		parseSuppression( r , obj );
		
		// Parse byproduct properties
		parseByProducts( r , obj );
		
		// Attempt to parse the complex chemistry data if possible.
		if( r.contains( "SPEC_ID_NU" ) && r.contains( "NU" ) )
		{
			// Set type
			obj.setReacType( Reaction.ReacType.COMPLEX );
			
			// Parse product properties
			final ExSpecList specList = getContainer().getExSpecList();
			// If only one of SPEC_ID_NU and NU is present, the reaction stays SIMPLE. Entries are
			// later removed from these lists in place.
			final List< String > productNames = r.getList( "SPEC_ID_NU" , false );
			final List< Number > products = r.getList( "NU" , false );
			
			// Check for any unidentified species
			List< ExSpec > knownSpecs = productNames.stream().sequential()
					.map( name -> getKnownSpec( specList , name ) )
					.collect( Collectors.toList() );
			// Species that are neither in the list nor predefined come back as null. Each pass
			// removes the first null from knownSpecs, products and productNames together, so a
			// matching index still refers to the same entry in all three lists; a name past the
			// end of the values has no value to remove.
			int idx = 0;
			while( idx != -1 )
			{
				idx = knownSpecs.indexOf( null );
				if( idx != -1 )
				{
					knownSpecs.remove( idx );
					if( idx < products.size() )
						products.remove( idx );
					String name = productNames.remove( idx );		
					addWarning( 
							r , 
							String.format( Intl.intl( "Unable to parse dependent species %s." ) , name ) , 
							String.format( 
									Intl.intl( "Unparsed species, %s, will be dropped from the reaction chemistry." ) , 
									name ) 
					);
				}
			}
			
			// Get the number of reagents to include in the vectors
			final int numReag = Math.min( productNames.size() , products.size() );
			
			// Check to see if a consistent number of entries were given
			if( productNames.size() != products.size() )
			{
				int numDropped = Math.abs( productNames.size() - products.size() );
				addWarning( 
						r , 
						String.format( Intl.intl( "An inconsistent number of values for %s and %s detected." ) , "NU" , "SPEC_ID_NU" ) , 
						String.format( Intl.intl( "%d mismatched values will be ignored." ) , numDropped )
				);
			}
			
			// Only the first numReag indices are used, so surplus names or values are ignored. For
			// example, 3 names with 2 values maps 2 species. A species listed twice gets the sum
			// of its values.
			obj.setComplexStoichiometry(
					IntStream.range( 0 , numReag ).boxed()
					.collect( Collectors.toMap(
							knownSpecs::get , 
							i -> products.get( i ).doubleValue() ,
							Double::sum
							)
					)
			);
		}
		
		// Check to see if it is a defined object, if so we don't need to continue.
		int existRes = existsStatus( r , obj , Reaction.class );
		
		// If the object does not exist complete the necessary data.
		if( existRes == 0 )
		{
			// Add the reaction to the reactions list and set it as the active one.
			ReactionList reacList = getContainer().getReactions();
			reacList.add( obj );
			flagObjectAdded( obj );
			reacList.setActiveReaction( obj );
			
			// Add it to the map.
			reactionsByRecord.put( r , obj );
			
			// Return true
			return true;
		}
		else
		{
			return convertToReturn( existRes );
		}
	}
	
	private void parseFuel( FDSParseRecord record , Reaction obj )
	{
		// Get the fuel specification
		obj.setFuel( getFuelSpec( record ) );
	
		// Parse the fuel composition.
		double H = 0.0 , C = 0.0 , O = 0.0 , N = 0.0;
		if( record.contains( "FORMULA" ) )
		{
			// Initialize a temporary map to store the element data.
			Map< Character , Integer > sumFormula = new HashMap<>();
			
			String xRecStr = record.getString( "FORMULA" );
			int idx = 0;
			
			char[] xRecCh = xRecStr.toCharArray();
			
			// The loop advances only through i = idx. A run of non-letters at the end sets i to
			// the length, and the continue then ends the loop.
			for( int i = 0 ; i < xRecCh.length ; )
			{
				while( i < xRecCh.length && !Character.isLetter( xRecCh[ i ] ) )
					i++;
				
				if( i == xRecCh.length )
					continue;
				
				idx = i;
				char element = xRecCh[ idx++ ];
				
				int startPos = idx , endPos = startPos;
				// Digits after a letter form its count, so "C3H8" gives C=3 and H=8. Only one
				// letter is read per element, so two-letter symbols are split into separate
				// letters.
				while( idx < xRecStr.length() && Character.isDigit( xRecCh[ idx ] ) )
				{
					idx++;
					endPos = idx;
				}
				
				// An element without a count occurs once.
				int composition = startPos == endPos ? 1 : Integer.parseInt( xRecStr.substring( startPos , endPos ) );
				// A repeated element adds to its earlier count. For example, "CH3CH3" gives C=2
				// and H=6.
				sumFormula.merge( element , composition , Integer::sum );
				i = idx;
			}
			
			for( Map.Entry< Character , Integer > e : sumFormula.entrySet() )
			{
				// Both cases of each letter are accepted. Any other letter is parsed but then
				// dropped.
				if( e.getKey() == 'H' || e.getKey() == 'h' )
					H = e.getValue();
				else if( e.getKey() == 'C' || e.getKey() == 'c' )
					C = e.getValue();
				else if( e.getKey() == 'O' || e.getKey() == 'o' )
					O = e.getValue();
				else if( e.getKey() == 'N' || e.getKey() == 'n' )
					N = e.getValue();
			}
		}
		else
		{
			// Without FORMULA, the element counts come from the separate H, C, O and N fields.
			H = record.getDouble( "H" , true );
			C = record.getDouble( "C" , true );
			O = record.getDouble( "O" , true );
			N = record.getDouble( "N" , true );
		}
		
		// A predefined fuel keeps its own composition. Any counts above zero are carried as custom
		// FDS properties instead, merged with those already parsed.
		if( !ExSpecList.isPredefinedSpecies( obj.getFuel().getName() ) )
		{
			obj.setFuelComp( H , C , O , N );
		}
		else
		{
			Map< String , String > elemProps = new HashMap<>();

			if( H > 0.0 )
				elemProps.put( "H" , Double.toString( H ) );
			if( C > 0.0 )
				elemProps.put( "C" , Double.toString( C ) );
			if( O > 0.0 )
				elemProps.put( "O" , Double.toString( O ) );
			if( N > 0.0 )
				elemProps.put( "N" , Double.toString( N ) );
			
			// The element map is passed as the first argument to union, ahead of the properties
			// already on the reaction.
			obj.setCustomFDSProps( 
					CustomFDSProps.union( 
							CustomFDSProps.get( elemProps ) , 
							obj.getCustomFDSProps() 
					) 
			);
		}
	}
	
	private void parseSuppression( FDSParseRecord record , Reaction obj )
	{
		// Suppression is switched on when either temperature is present. Both temperatures are
		// then set whether or not they were given.
		if( record.contains( "CRITICAL_FLAME_TEMPERATURE" ) || record.contains( "AUTO_IGNITION_TEMPERATURE" ) )
		{
			obj.setSuppression( true );
		}
		
		obj.setCritFlameTemp( record.getUnitDouble( "CRITICAL_FLAME_TEMPERATURE" , true ) );
		
		obj.setAutoIgnitionTemp( record.getUnitDouble( "AUTO_IGNITION_TEMPERATURE" , true ) );
	}
	
	private void parseByProducts( FDSParseRecord record , Reaction obj )
	{
		obj.setYields( record.getDouble( "CO_YIELD" , true ) , record.getDouble( "SOOT_YIELD" , true ) );
		
		UnitDouble heatOfComb = record.getUnitDouble( "HEAT_OF_COMBUSTION" , true );
		
		obj.setEpumo2( record.getUnitDouble( "EPUMO2" , true ) );
		// Without HEAT_OF_COMBUSTION, the heat of combustion is set to 0 kJ/kg and the energy
		// release is taken from EPUMO2.
		if( heatOfComb == null )
		{
			obj.setHeatOfCombustion( new UnitDouble( 0.0 , SI.KILO( SI.JOULE ).divide( SI.KILOGRAM ) ) );
			obj.setEnergyType( Reaction.EnergyRelease.EPUMO2 );
		}
		else
		{
			obj.setHeatOfCombustion( heatOfComb );
			obj.setEnergyType( Reaction.EnergyRelease.HEAT_OF_COMBUSTION );
		}
		obj.setSootHFraction( record.getDouble( "SOOT_H_FRACTION" , true ) );
		
		obj.setIdeal( record.getBoolean( "IDEAL" , true ) );
	}
	
	private ExSpec getFuelSpec( FDSParseRecord record )
	{
		// Get the list of species
		final ExSpecList specList = getContainer().getExSpecList();
		
		// Attempt to retrieve the fuel ID from the record.
		final String name = record.getString( "FUEL" , true );
		
		// Guard against null. If no fuel is given, return the default.
		if( name == null )
		{
			return ExSpecList.getDefaultFuel( true );
		}
		
		// If the fuel already exists in the specified list, return it.
		ExSpec spec = specList.get( name );
		if( spec != null )
		{
			return spec;
		}
		
		// If the fuel is undefined, but is one of the predefined list of species add it and return it.
		if( ExSpecList.isPredefinedSpecies( name ) )
		{
			// A predefined species that is not yet in the list is copied, given type 1 and added,
			// so later lookups find it there.
			ExSpec predefined = new ExSpec( ExSpecList.getPredefinedSpecies( name ) );
			predefined.setType( ExSpec.TYPE_PRIMITIVE );
			specList.add( predefined );
			return predefined;
		}
		
		// Add the alias and assign the default value.
		specList.setReacDefaultAlias( name );
		return ExSpecList.getDefaultFuel( getContainer().getExSpecList() , getContainer().getNames( ExSpec.class ) , true );
	}
	
	// Returns the named species, adding it if it is predefined, or null if it is unknown.
	private static ExSpec getKnownSpec( ExSpecList specList , String name )
	{
		ExSpec spec = specList.get( name );
		if( spec != null )
		{
			return spec;
		}
		
		if( ExSpecList.isPredefinedSpecies( name ) )
		{
			ExSpec predefined = new ExSpec( ExSpecList.getPredefinedSpecies( name ) );
			predefined.setType( ExSpec.TYPE_PRIMITIVE );
			specList.add( predefined );
			return predefined;
		}
		
		return null;
	}

	private void addImplicitSpecs()
	{
		getContainer().getExSpecList().addImplicitSpecs();
	}
}
