package cz.obvelin.data;

import java.io.Serializable;

/**
 * One catalog category. toString gives the name, which the category spinners show.
 */
public class Category implements Serializable
{
	private String id;
	private String name;

	public Category(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
